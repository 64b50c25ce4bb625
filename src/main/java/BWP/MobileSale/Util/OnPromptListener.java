/*
 * Declares two callbacks, one receiving a string and one a map of named values.
 */
package BWP.MobileSale.Util;

import java.util.HashMap;

public interface OnPromptListener {
	
	public void OnPrompt(String input);
	
	public void OnPromptValues(HashMap<String, Object> data);

}
