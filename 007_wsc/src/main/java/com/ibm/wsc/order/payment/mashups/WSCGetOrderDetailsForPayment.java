package com.ibm.wsc.order.payment.mashups;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
public class WSCGetOrderDetailsForPayment extends WSCBaseMashup {}
