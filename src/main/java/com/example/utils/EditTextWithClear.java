/*
 * Wires EditText fields to other views: one call shows a clear button only while its field has
 * text and empties the field on tap; the other enables a view only while every listed field is
 * non-empty. Both set the initial state at bind time, then update on each text change.
 */
package com.example.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class EditTextWithClear {
	public static void bindEditTextAndClearView(final View ivClear, final EditText mEditText){
		// The starting visibility uses StringUtil.isBlank, while later changes use plain length,
		// so any non-empty text shows the button once typing begins.
		if(StringUtil.isBlank(mEditText.getText().toString()))
			ivClear.setVisibility(View.GONE);
		else 
			ivClear.setVisibility(View.VISIBLE);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s == null || s.length() == 0)
					ivClear.setVisibility(View.GONE);
				else 
					ivClear.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("after = " + after);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public static void bindEditTextAndButton(final View enableView, EditText... params){
		final OnEnableChange change = new OnEnableChange(enableView);
		for ( int i = 0; i < params.length; i++){
			final int index = i;
			final EditText editText = params[i];
			// Seeds each index with the current length, so a field already filled before binding
			// counts at once.
			change.put(index, StringUtil.getEditTextLen(editText));
		editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					int len = 0;
					if (s != null)
						len = s.length();
					change.put(index,len);
					change.changeIfNeed();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		// Applies the seeded state immediately; with no fields passed, the map is empty and the
		// view is enabled.
		change.changeIfNeed();
	}
	
	 public static class OnEnableChange {
			private Map<Integer,Integer> maps = new HashMap<Integer, Integer>();
			View mView;
			public OnEnableChange(View enableView){
				mView = enableView;
			}
			public void put(int index,int len){
				maps.put(index, len);
			}
			/**
			 * A single zero length disables; for example lengths {0:2, 1:0} leave the view
			 * disabled until field 1 gets text.
			 */
			public void changeIfNeed(){
				boolean enabled = true;
				for (int len : maps.values()){
					if(len == 0)enabled = false;
				}
				if(!enabled){
					mView.setEnabled(false);
					mView.setClickable(false);
					}
					else{
					mView.setEnabled(true);
					mView.setClickable(true);
					}
				
			}
		}

}
