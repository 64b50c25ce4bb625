package erpstub;

final class SaleOrders {
    SaleOrders(ErpServer server) {
    }
}
