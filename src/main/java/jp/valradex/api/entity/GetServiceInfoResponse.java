/*
 * Models the service-contract reply as an array of Serviceinfo records. Each record describes one
 * acquired service with its dates, payment codes, enabled function IDs, auto-billing contract, and
 * the products linked to it through nested ProductId entries. Jackson fills the nested arrays from
 * JSON lists and binds snake_case keys through @JsonProperty. The toString methods chain down the
 * same tree via Arrays.toString, so one call prints the whole reply. Dates and codes stay as the
 * received strings and boxed numbers.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class GetServiceInfoResponse extends BaseResponse {

	private Serviceinfo[] serviceinfo;

	public Serviceinfo[] getServiceinfo() {
		return serviceinfo;
	}

	public void setServiceinfo(Serviceinfo[] serviceinfo) {
		this.serviceinfo = serviceinfo;
	}

	@Override
	public String toString() {
		// Prints only serviceinfo and does not call super.toString, so nothing from BaseResponse
		// appears in the text.
		return "GetServiceInfoResponse [serviceinfo="
				+ Arrays.toString(serviceinfo) + "]";
	}

	/**
	 * One record per service. The getters hand back the stored arrays themselves, so a caller that
	 * edits functionIds or productIds changes this record.
	 */
	public static class Serviceinfo {

		// サービスID
		@JsonProperty("service_id")
		private Integer serviceId;
		// サービス名
		@JsonProperty("service_name")
		private String serviceName;
		// サービス取得日
		@JsonProperty("acquisition_date")
		private String acquisitionDate;
		// サービス開始日
		@JsonProperty("subscription_start_date")
		private String subscriptionStartDate;
		// サービス有効期限
		@JsonProperty("subscription_end_date")
		private String subscriptionEndDate;
		// 決済方法
		@JsonProperty("settlement_method")
		private Short settlementMethod;
		// 支払い方法
		@JsonProperty("payment_type")
		private Short paymentType;
		// サービス利用状態
		@JsonProperty("service_use_status")
		private Short serviceUseStatus;
		// 機能ID
		@JsonProperty("function_ids")
		private Integer[] functionIds;
		// 自動課金契約番号
		@JsonProperty("contract_number")
		private String contractNumber;
		// 自動課金契約期限
		@JsonProperty("end_limit")
		private String endLimit;
		// サービス契約を関連づけているproduct_id
		@JsonProperty("product_ids")
		private ProductId[] productIds;
		// 注文番号
		@JsonProperty("order_id")
		private String orderId;

		public String getAcquisitionDate() {
			return acquisitionDate;
		}

		public String getContractNumber() {
			return contractNumber;
		}

		public String getEndLimit() {
			return endLimit;
		}

		/**
		 * Elements are boxed Integers, so a JSON null inside the list becomes a null element
		 * rather than 0.
		 */
		public Integer[] getFunctionIds() {
			return functionIds;
		}

		public String getOrderId() {
			return orderId;
		}

		/**
		 * paymentType and settlementMethod are separate codes bound to "payment_type" and
		 * "settlement_method"; neither is derived from the other.
		 */
		public Short getPaymentType() {
			return paymentType;
		}

		public ProductId[] getProductIds() {
			return productIds;
		}

		public Integer getServiceId() {
			return serviceId;
		}

		public String getServiceName() {
			return serviceName;
		}

		public Short getServiceUseStatus() {
			return serviceUseStatus;
		}

		public Short getSettlementMethod() {
			return settlementMethod;
		}

		/**
		 * Dates are kept as the strings received. No parsing happens here, so any format
		 * differences pass straight through to callers.
		 */
		public String getSubscriptionEndDate() {
			return subscriptionEndDate;
		}

		public String getSubscriptionStartDate() {
			return subscriptionStartDate;
		}

		public void setAcquisitionDate(String acquisitionDate) {
			this.acquisitionDate = acquisitionDate;
		}

		public void setContractNumber(String contractNumber) {
			this.contractNumber = contractNumber;
		}

		public void setEndLimit(String endLimit) {
			this.endLimit = endLimit;
		}

		public void setFunctionIds(Integer[] functionIds) {
			this.functionIds = functionIds;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setPaymentType(Short paymentType) {
			this.paymentType = paymentType;
		}

		public void setProductIds(ProductId[] productIds) {
			this.productIds = productIds;
		}

		public void setServiceId(Integer serviceId) {
			this.serviceId = serviceId;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public void setServiceUseStatus(Short serviceUseStatus) {
			this.serviceUseStatus = serviceUseStatus;
		}

		public void setSettlementMethod(Short settlementMethod) {
			this.settlementMethod = settlementMethod;
		}

		public void setSubscriptionEndDate(String subscriptionEndDate) {
			this.subscriptionEndDate = subscriptionEndDate;
		}

		public void setSubscriptionStartDate(String subscriptionStartDate) {
			this.subscriptionStartDate = subscriptionStartDate;
		}

		@Override
		public String toString() {
			// Arrays.toString calls ProductId.toString on each element, so the linked products
			// print with all four of their fields.
			return "Serviceinfo [serviceId=" + serviceId + ", serviceName="
					+ serviceName + ", acquisitionDate=" + acquisitionDate
					+ ", subscriptionStartDate=" + subscriptionStartDate
					+ ", subscriptionEndDate=" + subscriptionEndDate
					+ ", settlementMethod=" + settlementMethod
					+ ", paymentType=" + paymentType + ", serviceUseStatus="
					+ serviceUseStatus + ", functionIds="
					+ Arrays.toString(functionIds) + ", contractNumber="
					+ contractNumber + ", endLimit=" + endLimit
					+ ", productIds=" + Arrays.toString(productIds)
					+ ", orderId=" + orderId + "]";
		}

		/**
		 * Describes one product linked to the service. Its paymentMethod, bound to
		 * "payment_method", is a separate value from the enclosing record's paymentType, and price
		 * keeps its own name as the JSON key.
		 */
		public static class ProductId {

			// 商品ID
			@JsonProperty("product_id")
			private String productId;
			// 利用日数
			@JsonProperty("service_day")
			private Integer serviceDay;
			// 支払い方法
			@JsonProperty("payment_method")
			private Short paymentMethod;
			// 価格
			private Integer price;

			public Short getPaymentMethod() {
				return paymentMethod;
			}

			public Integer getPrice() {
				return price;
			}

			public String getProductId() {
				return productId;
			}

			public Integer getServiceDay() {
				return serviceDay;
			}

			public void setPaymentMethod(Short paymentMethod) {
				this.paymentMethod = paymentMethod;
			}

			public void setPrice(Integer price) {
				this.price = price;
			}

			public void setProductId(String productId) {
				this.productId = productId;
			}

			public void setServiceDay(Integer serviceDay) {
				this.serviceDay = serviceDay;
			}

			@Override
			public String toString() {
				return "ProductId [productId=" + productId + ", serviceDay="
						+ serviceDay + ", paymentMethod=" + paymentMethod
						+ ", price=" + price + "]";
			}

		}

	}

}
