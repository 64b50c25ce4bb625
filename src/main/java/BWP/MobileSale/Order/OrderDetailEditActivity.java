package BWP.MobileSale.Order;

public class OrderDetailEditActivity extends BWP.MobileSale.LoginedActivity {
}
