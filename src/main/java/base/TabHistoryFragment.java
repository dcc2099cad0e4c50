package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Stack;

public abstract class TabHistoryFragment extends base.BaseFragment {
    public static Stack<Integer> history;

    @Override
    protected void onViewInflated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // This is static, so all instances share one stack. It is reset on every view creation,
        // with -1 kept at the bottom.
        history = new Stack<>();
        history.push(-1);
    }

    /**
     * Loads the list again, after a dialog changed a bookmark or folder.
     */
    public void refreshView() {
        reload();
    }
}
