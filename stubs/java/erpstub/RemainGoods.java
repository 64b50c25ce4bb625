package erpstub;

final class RemainGoods {
    RemainGoods(ErpServer server) {
    }
}
