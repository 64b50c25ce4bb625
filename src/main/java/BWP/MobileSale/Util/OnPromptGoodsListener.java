/*
 * Declares one callback that receives two strings; implementers decide what they mean.
 */
package BWP.MobileSale.Util;

public abstract interface OnPromptGoodsListener {
	
	public void OnPrompt(String str, String str2);

}
