/*
 * A queued command that stars or unstars a buyer for the current user by sending the buyer ID to
 * the matching server call.
 */
package BWP.MobileSale;

import java.io.Serializable;

import org.dalvivel.jsonrpc.RpcFacade;

public class UserBuyerStarCommand implements CommandService.Command, Serializable {
	private static final long serialVersionUID = 1L;

	public UserBuyerStarCommand(Long buyerID, Boolean starred) {
		mBuyerID = buyerID;
		mStarred = starred;
	}

	Long mBuyerID;
	Boolean mStarred;

	@Override
	public void Execute() throws Exception {
		// mStarred is unboxed here, so a null flag throws instead of choosing either branch.
		if (mStarred)
			AddBuyer();
		else
			RemoveBuyer();
	}

	String addMethod = "/Sale/Sale/Rpcs/MobileOrder_User_BuyerRpc/Add";
	String removeMethod = "/Sale/Sale/Rpcs/MobileOrder_User_Buyerrpc/Remove";

	private void RemoveBuyer() throws Exception {
		// The bare buyer ID is the only argument for both calls.
		RpcFacade.rpcCall(removeMethod, mBuyerID);
	}

	private void AddBuyer() throws Exception {
		RpcFacade.rpcCall(addMethod, mBuyerID);
	}

	@Override
	public String getName() {
		// The display name is the same for starring and unstarring.
		return "收藏客户";
	}
}
