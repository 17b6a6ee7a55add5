/*
 * Holds one boolean state in LiveData. setState uses setValue, so it must be called on the main
 * thread.
 */
package app.boost;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StateViewModel extends ViewModel {
   private final MutableLiveData stateLiveData = new MutableLiveData<>();

   public final MutableLiveData getStateLiveData() {
      return this.stateLiveData;
   }

   public final void setState(boolean state) {
      this.stateLiveData.setValue(state);
   }
}
