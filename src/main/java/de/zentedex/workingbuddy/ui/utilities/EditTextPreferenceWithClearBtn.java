/*
 * A preference whose dialog holds a text field and a clear button, with save and abort as its
 * buttons. The dialog view is built first, which stores the field in feedUrlEditView. Binding then
 * fills the field from text, and closing with save reads it back and persists it when the change
 * listener accepts the new value.
 */
package de.zentedex.workingbuddy.ui.utilities;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.zentedex.workingbuddy.R;

public class EditTextPreferenceWithClearBtn extends DialogPreference {

    /**
     * Value shown in the field each time the dialog is bound; it is set through setText and when
     * the dialog is saved.
     */
    private String text = "";
	private EditText feedUrlEditView = null;
	
	public EditTextPreferenceWithClearBtn(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPositiveButtonText(ctxt.getString(R.string.save));
        setNegativeButtonText(ctxt.getString(R.string.abort));
    }
		
	@Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialog = inflater.inflate(R.layout.preference_edittextwithbtn, null);
       
        feedUrlEditView = (EditText)dialog.findViewById(R.id.pref_feed_url);
		Button button = (Button) dialog.findViewById(R.id.pref_clear_feed_url);
		
		button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only empties the field; nothing is stored until the dialog is closed with
					// save.
					feedUrlEditView.setText("");
				}
			});
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			dialog.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        return dialog;
    }
	
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Relies on onCreateDialogView having run first, since that is where feedUrlEditView is
        // assigned.
        feedUrlEditView.setText(text);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            text = feedUrlEditView.getText().toString();
            if (callChangeListener(text)) {
                persistString(text);
            }
        }
    }
    
    public void setText(String text) {
        this.text = text;
    }
}
