/*
 * Keeps an ordered list of validation models, each pairing a text field with a checker, and ties
 * an optional button's enabled state to whether those fields hold text. Callers add models, then
 * call execute once to attach a change listener to each field and set the button's first state;
 * after that every text change re-runs the button check. validate is a separate step, usually run
 * on submit, that stops at the first failing model and moves focus to its field.
 */
package com.renrinix.validation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class TextValidator {

	private Context context;
	private View button;
	/**
	 * Both setEnabled and validate walk this list in insertion order, so the order decides which
	 * field gets focus first.
	 */
	private ArrayList<ValidationModel> validationModels;
	
	public TextValidator(Context context){
		init(context, null);
	}

	public TextValidator(Context context, View button){
		init(context, button);
	}
	
	private void init(Context context, View button){
		this.context = context;
		this.button = button;
		validationModels = new ArrayList<ValidationModel>();
	}

	/**
	 * set the button to be enabled or disabled by validating result
	 * @param button
	 * @return this
	 */
	public TextValidator setButton(View button){
		this.button = button;
		return this;
	}
	
	/**
	 * add another validation model
	 * @param validationModel
	 * @return this
	 */
	public TextValidator add(ValidationModel validationModel){
		validationModels.add(validationModel);
		return this;
	}
	
	/**
	 * remove validation models with specific textView
	 * @param et which EditText you want to remove
	 */
	public void remove(EditText et){
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw a ConcurrentModificationException.
		List<ValidationModel> removeList = new ArrayList<ValidationModel>();
		for (ValidationModel vm : validationModels) {
			if(vm.getTextView().equals(et)){
				removeList.add(vm);
			}
		}
		validationModels.removeAll(removeList);
	}
	
	/**
	 * initial validation, and bind all listeners to the corresponding text views in validation model
	 * @return this
	 */
	public TextValidator execute(){

		for (ValidationModel validationModel : validationModels) {
			if(validationModel.getTextView() == null){
				return this;
			}
			
			// Each call adds another watcher, so calling execute twice makes every change run
			// setEnabled twice.
			validationModel.getTextView().addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					setEnabled();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		
		setEnabled();

		return this;
	}
	
	/**
	 * The button ends enabled only when every model reports non-empty text: the first empty one
	 * disables it and ends the loop. With no models or no button, nothing changes.
	 */
	private void setEnabled(){
		for (ValidationModel validationModel : validationModels) {
			if(button == null)
				continue;
			
			if(validationModel.isTextEmpty()){
				button.setEnabled(false);
				break;
			}else
			{
				if(!button.isEnabled()){
					button.setEnabled(true);
				}
			}
				
		}
	}
	
	public boolean validate(){
		boolean isAllPass = true;
		
		for (ValidationModel validationModel : validationModels) {
			if(validationModel.getValidationExecutor() == null || validationModel.getTextView() == null)
				break;
			
			if(!validationModel.getValidationExecutor().doValidate(context, validationModel.getTextView().getText().toString())){
				validationModel.getTextView().requestFocus();
				isAllPass = false;
				break;
			}
		}
		
		return isAllPass;
	}
	
	public View getButton() {
		return button;
	}
	
}
