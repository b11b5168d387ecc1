/*
 * Callback for a click on a list row, given the clicked view and its position.
 */
package quanevex.maskow.org.quanevex;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
