package erpstub;

final class Returns {
    Returns(ErpServer server) {
    }
}
