package com.calrevan.profile;

import android.view.View;

/**
* Delegate methods for view cell change
*/
public interface OnClickTableViewCell {
	/**
	 * Called with the cell's view so the listener can tell which row's delete button was pressed.
	 */
	void onClickDeleteButton(View cellView);
}
