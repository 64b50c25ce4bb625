package erpstub;

final class AdjustGoods {
    AdjustGoods(ErpServer server) {
    }
}
