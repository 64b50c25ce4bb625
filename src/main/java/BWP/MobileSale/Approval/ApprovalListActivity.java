package BWP.MobileSale.Approval;

public class ApprovalListActivity extends BWP.MobileSale.LoginedActivity {
}
