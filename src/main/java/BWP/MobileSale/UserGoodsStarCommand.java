/*
 * A command that stars or unstars a goods item by sending its ID to the server's add or remove
 * call.
 */
package BWP.MobileSale;

import org.dalvivel.jsonrpc.RpcFacade;

public class UserGoodsStarCommand implements CommandService.Command {
	public UserGoodsStarCommand(Long goodsID, Boolean starred) {
		mGoodsID = goodsID;
		mStarred = starred;
	}

	String addMethod = "/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Add";
	String removeMethod = "/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Remove";
	Long mGoodsID;
	Boolean mStarred;

	@Override
	public void Execute() throws Exception {
		// Unboxing mStarred means a null flag throws before any call is made.
		if (mStarred)
			AddGoods();
		else
			RemoveGoods();
	}

	private void RemoveGoods() throws Exception {
		RpcFacade.rpcCall(removeMethod, mGoodsID);
	}

	private void AddGoods() throws Exception {
		RpcFacade.rpcCall(addMethod, mGoodsID);
	}

	@Override
	public String getName() {
		// The same name is reported whichever way the flag points.
		return "收藏存货";
	}
}
