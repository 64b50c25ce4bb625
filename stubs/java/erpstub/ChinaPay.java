package erpstub;

final class ChinaPay {
    ChinaPay(ErpServer server) {
    }
}
