package com.skplanet.dev.guide.pdu;

import java.util.List;

/** Stand-in for OneStore IAP's response document: the fields OStorePurchase reads, parsed by gson. */
public class Response {
	public Result result;

	public static class Result {
		public List<Product> product;
	}

	public static class Product {
		public String id;
		public String name;
		public String kind;
		public Status status;
	}

	public static class Status {
		public String code;
	}
}
