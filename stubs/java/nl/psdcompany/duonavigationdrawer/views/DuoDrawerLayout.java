// Stand-in for the Duo navigation drawer library (not served): hands on to androidx's
// DrawerLayout; its menu view is the child laid out as the drawer.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DuoMenuView) return getChildAt(i);
        }
        return null;
    }

    public void closeDrawer() {
        closeDrawer(Gravity.START);
    }
}
