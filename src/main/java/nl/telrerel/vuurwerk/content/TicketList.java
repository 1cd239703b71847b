/*
 * Shopping-cart model: a list of ticket lines plus totals, cart id and payment method. Lines are
 * added with addTicket and edited by index; totalPrice and totalQuantity change only when
 * totalCalculate runs, so callers must call it after any quantity change before reading them.
 */
package nl.telrerel.vuurwerk.content;

import java.util.LinkedList;
import java.util.List;

public class TicketList {

    public List<TicketItem> ticketsList = new LinkedList<>();

    public boolean showFirstTime = true;

    public double totalPrice = 0;

    public int totalQuantity = 0;

    public String cart_id = "";

    public String method_payment = "";

    public String price_with_method_payment = "";

    /**
     * Assigns a fresh list rather than clearing the old one, so code holding the previous list
     * keeps its items; method_payment and price_with_method_payment are left as they were.
     */
    public void deleteTicketList(){
        showFirstTime = true;
        totalPrice = 0.0;
        totalQuantity = 0;
        cart_id = "";
        ticketsList = new LinkedList<>();
    }

    public void addTicket(String idTicket, String name, double price, int quantity, int minQ, int maxQ){
        TicketItem item = new TicketItem(idTicket, name, price, quantity, minQ, maxQ);

        ticketsList.add(item);
    }

    /**
     * The index must be in range and the string must parse as an int, otherwise get or parseInt
     * throws.
     */
    public void updateTicket(int indice, String quantity){
        ticketsList.get(indice).selectedQuantity = Integer.parseInt(quantity);
    }

    public TicketItem getTicket(int indice){
        return ticketsList.get(indice);
    }

    public int getQuantityTicket(int indice){
        return ticketsList.get(indice).selectedQuantity;
    }

    public String getMethodPayment(){
        return method_payment;
    }

    public void setMethodPayment(String payment){
        method_payment = payment;
    }

    public String getPrice_with_method_payment() {
        return price_with_method_payment;
    }

    public void setPrice_with_method_payment(String price_with_method_payment) {
        this.price_with_method_payment = price_with_method_payment;
    }

    /**
     * Inner non-static class, so each item is tied to the TicketList that created it.
     */
    public class TicketItem {

        public String id_ticket;
        public String name;
        public double price, subTotalPrice;
        public int selectedQuantity,
                   minQuantity,
                   maxQuantity,
                   isSelected;

        public TicketItem(String id_tick, String name, double price, int selectedQu, int minQ, int maxQ){
            this.id_ticket = id_tick;
            this.name = name;
            this.price = price;
            this.selectedQuantity = selectedQu;
            this.minQuantity = minQ;
            this.maxQuantity = maxQ;
        }

        /**
         * Also caches the result in subTotalPrice, e.g. price 12.5 and quantity 2 give 25.0.
         */
        public double subTotalCalculate(){
            subTotalPrice = price * selectedQuantity;
            return subTotalPrice;
        }
    }

    /**
     * Recomputes from zero: items 2 x 10.0 and 1 x 5.5 give totalPrice 25.5 and totalQuantity 3,
     * refreshing every item's subtotal on the way.
     */
    public void totalCalculate(){
        totalPrice = 0;
        totalQuantity = 0;
        TicketItem aux;
        for (int i = 0; i < ticketsList.size(); i++){
            aux = ticketsList.get(i);
            this.totalPrice += aux.subTotalCalculate();
            this.totalQuantity += aux.selectedQuantity;
        }
    }

}
