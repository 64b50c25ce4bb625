package BWP.MobileSale.Order;

public class OrderMainActivity extends BWP.MobileSale.LoginedActivity {
}
