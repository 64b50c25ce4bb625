package BWP.MobileSale.SaleOutStore;

public class SaleOutStoreMainActivity extends BWP.MobileSale.LoginedActivity {
}
