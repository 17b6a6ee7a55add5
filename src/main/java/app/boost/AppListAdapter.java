/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per entry with its name, icon and an
 * add button. onCreateViewHolder inflates a row and AppViewHolder keeps its three views, and
 * onBindViewHolder passes them to bindItem to fill in and wire up. Pressing a row's button
 * launches that package and then removes the row. The list shrinks after each launch, so every
 * position captured by a listener has to be refreshed after each removal.
 */
package app.boost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.checks.NullChecks;

import com.sylavik.gfxtools.R;

import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter {
   private final Context context;
   /**
    * This is the caller's own list object, stored without copying, so removals here also change
    * the list the caller holds. Its entries are read back as AppInfo.
    */
   private final List apps;

   public AppListAdapter(Context context, List appsList) {
      super();
      NullChecks.checkParameter(context, "context");
      NullChecks.checkParameter(appsList, "appsList");
      this.context = context;
      this.apps = appsList;
   }

   /**
    * Runs when a row's button is pressed. It first launches the package through AppLauncher, then
    * drops the row at the position captured when the row was bound.
    */
   private static final void onAddClicked(AppListAdapter adapter, AppInfo app, int position, View view) {
      NullChecks.checkParameter(adapter, "this$0");
      NullChecks.checkParameter(app, "$app");
      (new AppLauncher()).launch(adapter.context, app.getPackageName());
      adapter.removeItem(position);
   }

   private final void removeItem(int position) {
      this.apps.remove(position);
      this.notifyItemRemoved(position);
      // Rebinds the rows from the removed position onward so each button listener captures its new
      // index. Without this, after removing row 2 of 5, the row now at 2 would still carry
      // position 3, and its click would remove the wrong entry.
      this.notifyItemRangeChanged(position, this.apps.size());
   }

   @Override
   public int getItemCount() {
      return this.apps.size();
   }

   public void bindItem(AppListAdapter.AppViewHolder holder, int position) {
      NullChecks.checkParameter(holder, "holder");
      AppInfo app = (AppInfo)this.apps.get(position);
      holder.getNameView().setText(app.getName());
      holder.getIconView().setImageDrawable(app.getIcon());
      // The lambda captures this bind's position, which is why removeItem must trigger a rebind of
      // the shifted rows.
      holder.getAddButton().setOnClickListener(view -> onAddClicked(this, app, position, view));
   }

   @Override
   public AppListAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      NullChecks.checkParameter(parent, "parent");
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
      NullChecks.checkExpression(itemView, "itemView");
      return new AppListAdapter.AppViewHolder(itemView);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast assumes every holder came from onCreateViewHolder.
      this.bindItem((AppListAdapter.AppViewHolder)holder, position);
   }

   public static final class AppViewHolder extends RecyclerView.ViewHolder {
      private final TextView nameView;
      private final ImageView iconView;
      private final Button addButton;

      public AppViewHolder(View view) {
         super(view);
         NullChecks.checkParameter(view, "view");
         View child = view.findViewById(R.id.appNameTextView);
         NullChecks.checkExpression(child, "view.findViewById(R.id.appNameTextView)");
         this.nameView = (TextView)child;
         child = view.findViewById(R.id.appIconImageView);
         NullChecks.checkExpression(child, "view.findViewById(R.id.appIconImageView)");
         this.iconView = (ImageView)child;
         // The view parameter is reused to hold the button lookup, after the other two children
         // have been read from it.
         view = view.findViewById(R.id.addButton);
         NullChecks.checkExpression(view, "view.findViewById(R.id.addButton)");
         this.addButton = (Button)view;
      }

      public final Button getAddButton() {
         return this.addButton;
      }

      public final ImageView getIconView() {
         return this.iconView;
      }

      public final TextView getNameView() {
         return this.nameView;
      }
   }
}
