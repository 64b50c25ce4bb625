/*
 * Extends SimpleAdapter to highlight one selected row and, depending on a server flag, hide a
 * second-number text view. The flag is fetched once by a synchronous RPC in the constructor, so
 * building the adapter waits on that call. getView lets the base class bind the row, then adjusts
 * visibility and background.
 */
package BWP.widget;

import BWP.MobileSale.R;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.dalvivel.jsonrpc.RpcFacade;

public class SelectSimpleAdapter extends SimpleAdapter {

	/**
	 * -1 means no row is selected, so every row gets a transparent background.
	 */
	int mSelectedPosition = -1;
	
	boolean isOrNotShowSecond;

	public SelectSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		
		String method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowSecond";
		
		isOrNotShowSecond = (Boolean) RpcFacade.rpcCall(method);
	
		
	}

	/**
	 * Only stores the position; rows already on screen keep their old background until getView
	 * runs for them again.
	 */
	public void setSelect(int position) {
		mSelectedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.i("SelectSimpleAdapter", String.format("position:%s", position));
		Log.i("SelectSimpleAdapter", String.format("view:%s", convertView));
		View result = super.getView(position, convertView, parent);
		
		if(!isOrNotShowSecond){
			// The row layout may lack this view, hence the null check; INVISIBLE keeps its space
			// in the layout.
			TextView secondNumberView = (TextView) result.findViewById(R.id.SecondNumber);
			if(secondNumberView!=null){
				secondNumberView.setVisibility(View.INVISIBLE);
			}
			
		}
		
		SetBackground(position, result);
		
		return result;
	}

	/**
	 * Sets every bound row explicitly, because a recycled convertView could otherwise keep the
	 * dark background of a previously selected row.
	 */
	private void SetBackground(int position, View convertView) {
		if (convertView != null)
		{
			if (position == mSelectedPosition)
				convertView.setBackgroundColor(Color.DKGRAY);
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
