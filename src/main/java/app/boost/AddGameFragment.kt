/*
 * Builds the add-game list each time the view is created: it asks the package manager for every
 * launcher activity, keeps one AppInfo per package with its label and icon, and binds them to a
 * vertical RecyclerView through AppListAdapter. Nothing is filtered out, so system apps, this app
 * and games already added all appear.
 */
package app.boost

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylavik.gfxtools.R

/**
 * Lists the installed launcher apps; a row's Add button records the app as a game.
 */
class AddGameFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_add_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val packageManager = requireActivity().packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Flags 0 asks for no extra matching. An app with two launcher activities gives two
        // entries, and distinctBy keeps only the first one for each package.
        val apps = packageManager.queryIntentActivities(launcherIntent, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { AppInfo(it.loadLabel(packageManager).toString(), it.loadIcon(packageManager), it.activityInfo.packageName) }
            .toMutableList()
        val appList = view.findViewById<RecyclerView>(R.id.app_list)
        appList.layoutManager = LinearLayoutManager(requireActivity())
        appList.adapter = AppListAdapter(requireActivity(), apps)
    }
}
