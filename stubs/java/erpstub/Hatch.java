package erpstub;

final class Hatch {
    Hatch(ErpServer server) {
    }
}
