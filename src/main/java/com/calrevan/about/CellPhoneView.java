package com.calrevan.about;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Creates a rich text view with a label button, an editText and a delete button to input various datas about a profile.
 * <br/><br/>
 * Rich text views can be creates by using {@link #CellPhoneView(Context context, View.OnClickListener listener, String title, int id)}
 * and added to a layout 
 */
public class CellPhoneView extends LinearLayout
{
	/**Tag set to the type button to be used to find views with tags in a layout */
	public static final int TYPE_BUTTON= 100;
	/**Tag set to the remove button to be used to find views with tags in a layout */
	public static final int REMOVE_BUTTON= TYPE_BUTTON;
	
	/**Button containing the text to be added to the profile (for example: email type) */
	Button typeBtn;
	/**Remove button to delete the current type <-> value pair */
	Button removeBtn;
	/**EditText containing the data to be added to the profile (for example: the email itself) */
	EditText data;
	/**Uniq ID set to each view */
	private int id;
	
	/**Context where this view was created */
	private Context mContext;
	
	/**
	 * Creates a new rich text view and adds its {@link #typeBtn}, {@link #removeBtn} 
	 * and {@link #data} to it, sets the button tags to ({@link #TYPE_BUTTON}, {@link #REMOVE_BUTTON})
	 * and sets the given onClickListener on both buttons.
	 * 
	 * @param context context of use of this view.
	 * @param onClickListener listener for change type and remove clicks
	 * @param title text to set to the created view
	 * @param id uniq id used to identify the created view
	 */
	public CellPhoneView(Context context, OnClickListener onClickListener, String title, int id)
	{
		super(context);

		this.mContext = context;
	    this.id = id;
	    
	    // set background and margin of the layout
	    LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 
	    		LayoutParams.WRAP_CONTENT);

	    layoutParams.setMargins(10, 3, 10, 0);
	    
	    setLayoutParams(layoutParams);
	    setBackgroundColor(Color.WHITE);

	    // add change type button
	    typeBtn = new Button(mContext);
	    typeBtn.setText(title);
	    typeBtn.setTag(TYPE_BUTTON);
	    // Both buttons get the same id as this row, so a click listener can map either button back
	    // to its row through getId().
	    typeBtn.setId(id);
	    typeBtn.setGravity(Gravity.CENTER_VERTICAL);
	    
	    // A fixed width of 100 keeps the type labels aligned across rows whatever their text
	    // length.
	    LayoutParams layoutBtnParams = new LayoutParams(100, 
	    		LayoutParams.WRAP_CONTENT);
	    
	    typeBtn.setLayoutParams(layoutBtnParams);
	    typeBtn.setOnClickListener(onClickListener);
	    
	    addView(typeBtn);
	    
	    // add data edittext
	    data = new EditText(mContext);
	    data.setGravity(Gravity.CENTER_VERTICAL);
	    
	    LayoutParams layoutEditTextParams = new LayoutParams(LayoutParams.FILL_PARENT, 
	    		LayoutParams.WRAP_CONTENT);
	    
	    // The 48px right margin leaves room for the remove button that overlaps this field.
	    layoutEditTextParams.setMargins(5, 0, 48, 0);
	    
	    data.setLayoutParams(layoutEditTextParams);
	    
	    // default flags of the edit text
	    data.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_UNSPECIFIED);
	    
	    addView(data);
	    
	    // add remove button
	    removeBtn = new Button(mContext);
	    removeBtn.setText("-");
	    // REMOVE_BUTTON equals TYPE_BUTTON, so a tag lookup cannot tell the two buttons apart; the
	    // listener has to compare the view itself.
	    removeBtn.setTag(REMOVE_BUTTON);
	    removeBtn.setId(id);
	    removeBtn.setGravity(Gravity.CENTER_VERTICAL);
	    
	    LayoutParams layoutRemoveBtnParams = new LayoutParams(33,
	    		33);
	    
	    // negative left margin overlaps the button onto the end of the edit text
	    layoutRemoveBtnParams.setMargins(-43, 0, 0, 0);
	    
	    removeBtn.setLayoutParams(layoutRemoveBtnParams);
	    removeBtn.setOnClickListener(onClickListener);
	    
	    addView(removeBtn);
	}
	/**
	 * Retrieves our custom view type if it exists
	 * @return our custom view type as String
	 */
	public String getKey()
	{
		// Returns an empty string rather than null when the button is missing, so callers can
		// append the key without a null check.
		return (typeBtn != null) ? typeBtn.getText().toString() : "";
	}
	
	/**
	 * Retrieves our custom view data if it exists
	 * @return our custom view data as String
	 */
	public String getValue()
	{
		return (data != null) ? data.getText().toString() : "";
	}

	/**
	 * Returns the id given to the constructor instead of any id View assigned, so it always
	 * matches the ids set on both buttons.
	 */
	@Override
	public int getId()
	{
		return id;
	}
}
