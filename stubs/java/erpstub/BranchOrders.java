package erpstub;

final class BranchOrders {
    BranchOrders(ErpServer server) {
    }
}
