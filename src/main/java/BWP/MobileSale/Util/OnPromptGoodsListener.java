/*
 * Declares one callback that receives two strings; implementers decide what they mean.
 */
package BWP.MobileSale.Util;

public interface OnPromptGoodsListener {
	
	public void OnPrompt(String num, String handleType);

}
