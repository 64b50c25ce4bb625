package BWP.MobileSale.ChinaPay;

public class ChinaPayMainActivity extends BWP.MobileSale.LoginedActivity {
}
