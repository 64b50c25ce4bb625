package BWP.MobileSale.RemainGoods;

public class RemainGoodsEditActivity extends BWP.MobileSale.LoginedActivity {
}
