/*
 * Types for the order-list reply: BasicResp supplies the outer code and obj, ObjBean is obj, and
 * ListBean is one order within it.
 */
package com.briretix.student.lib.model;

import com.briretix.student.lib.api.response.BasicResp;

import java.util.List;

/**
 * Reply of the student's order list: {code, obj:{list:[order]}}.
 */
public class MyOrderEntity extends BasicResp<MyOrderEntity.ObjBean> {

    /**
     * The obj payload. getList hands back the list as stored, so callers see null if nothing
     * filled it.
     */
    public static class ObjBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One order. Amounts are in cents, date_added in milliseconds; pay_status 0 is unpaid;
         * payment_method starts with "TCOIN" when paid with coins (tcoin_amount) and points.
         */
        public static class ListBean {

            /**
             * No field has a setter, so each value comes only from the reply that fills the
             * object.
             */
            private String order_sn;
            private int order_amount;
            private String product_name;
            private int pay_status;
            private String payment_method;
            private long date_added;
            private int discountAmount;
            private int points;
            private int tcoin_amount;

            public String getOrder_sn() {
                return order_sn;
            }

            public int getOrder_amount() {
                return order_amount;
            }

            public String getProduct_name() {
                return product_name;
            }

            public int getPay_status() {
                return pay_status;
            }

            public String getPayment_method() {
                return payment_method;
            }

            public long getDate_added() {
                return date_added;
            }

            public int getDiscountAmount() {
                return discountAmount;
            }

            public int getPoints() {
                return points;
            }

            public int getTcoin_amount() {
                return tcoin_amount;
            }
        }
    }
}
