// Stand-in for androidx.databinding's DataBindingUtil and ViewDataBinding, which no registry
// reached here serves.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding

object DataBindingUtil {
    // Sets the layout as the activity's content and returns its binding T over the layout's views.
    inline fun <reified T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Unlike the library, which maps layoutId to its generated binding, this stub builds T by
        // reflection.
        return T::class.java.getConstructor(View::class.java).newInstance(root)
    }
}
