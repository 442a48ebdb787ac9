/*
 * Debounces queries from an EditText. query(oldText) posts the text as a delayed message. When it
 * arrives, handleMessage compares it with the field's current trimmed text and calls the
 * subclass's query() only if the text has not changed in between.
 */
package com.sellavan.place.util;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

public abstract class AutoQueryHandler extends Handler {
	
	public static int DEFAULT_DELAY = 150;
	
	public static int FAST_DELAY = 75;
	
	private EditText editText;
	
	public AutoQueryHandler(EditText editText) {
		this.editText = editText;
	}
	
	public void query(String oldText){
		query(oldText, DEFAULT_DELAY);
	}
	
	public void query(String oldText,long delay){
		// Text that Detect.isValid rejects posts nothing, so no query follows.
		if(Detect.isValid(oldText)){
			Message message = new Message();
			message.obj = oldText;
			Debug.i("oldText:"+oldText+",delay:"+delay);
			sendMessageDelayed(message, delay);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		String newText = editText.getText().toString().trim();
		// The current text is trimmed before comparing, so an oldText with leading or trailing
		// spaces never matches.
		if(newText.equals(msg.obj)){
			query();
		}else{
			Debug.i("text is changed,new:"+newText+",old:"+msg.obj);
		}
	}
	public abstract void query();
}
