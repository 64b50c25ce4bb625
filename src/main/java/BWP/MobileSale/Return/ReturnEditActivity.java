package BWP.MobileSale.Return;

public class ReturnEditActivity extends BWP.MobileSale.LoginedActivity {
}
