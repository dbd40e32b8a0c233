/*
 * Wraps the static ConvMobiSDK API in a lazily created singleton that reports registration, login,
 * custom, order and error events. setApplicationContext must run before init, because init hands
 * the stored context to ConvMobiSDK.initial. close destroys the SDK and clears the context so it
 * can be set again. The order methods build an Order from the header values plus each OrderItem,
 * then report it as placed or as paid.
 */
package com.pelraro.libanalytics.conversionmaster;

import android.content.Context;

import com.galvizo.square.api.ConvMobiSDK;
import com.galvizo.square.api.CustomEvent;
import com.galvizo.square.utils.Order;

public class ConversionMasterHandler {

	// fields
	private static ConversionMasterHandler _instance = null;
	
	// fields
	private Context _context = null;
	
	// Constructor
	private ConversionMasterHandler() {
		
	}
	
	// methods (static)
	public static ConversionMasterHandler instance() {
		if(_instance == null) {
			_instance = new ConversionMasterHandler();
		} 
		return _instance;
	}
	
	// methods
	public void setApplicationContext(Context context) {
		// Only the first context is kept; later calls are ignored until close sets the field back
		// to null.
		if(_context == null) _context = context;
	}
	
	public void init(String appCode) {
		ConvMobiSDK.initial(_context, appCode);
	}
	
	// self definition for set debug mode on
	public void setDebug(boolean b) {
		ConvMobiSDK.setDebugMode(b);
	}
	
	// register
	public void logRegisterEvent(String username) {
		// The register, login and custom-event calls all pass 0L as the second argument.
		ConvMobiSDK.doRegisterEvent(username, 0L);
	}
	
	// login
	public void logLoginEvent(String username) {
		ConvMobiSDK.doLoginEvent(username, 0L);
	}
	
	// custom event
    public void logAdsEvent(CustomEvent custom){
    	ConvMobiSDK.doCustomerEvent(custom, 0L);
    }  
    
    // go to checkout page
    public Order logOrderEvent(String username, String orderId, int unitPrice, String currency, String orderDesc, OrderItem... items) {
		Order order = (Order) Order.createOrder(orderId, unitPrice, currency, orderDesc);
		
		// Each item becomes one line of the order in array order; with no items the order carries
		// only its header values.
		for(int i = 0; i < items.length; i++) {
			order.addItem(items[i].getItemCategory(), items[i].getItemId(), items[i].getItemName(), items[i].getUnitPrice(), items[i].getItemCount());
		}
		
		ConvMobiSDK.placeOrder(username, order);
		
		// Returned so the caller can pass the same order to logOrderSuccess(String, Order) instead
		// of rebuilding it.
		return order;
	}
    
    // success pay order
    public void logOrderSuccess(String username, String orderId, int unitPrice, String currency, String orderDesc, OrderItem... items) {
		Order order = (Order) Order.createOrder(orderId, unitPrice, currency, orderDesc);
		
		for(int i = 0; i < items.length; i++) {
			order.addItem(items[i].getItemCategory(), items[i].getItemId(), items[i].getItemName(), items[i].getUnitPrice(), items[i].getItemCount());
		}
		
		ConvMobiSDK.orderPaySucc(username, order);
	}
    
    public void logOrderSuccess(String username, Order order) {
		ConvMobiSDK.orderPaySucc(username, order);
	}
    
    // error handler
    public void logError(Throwable throwable) {
		ConvMobiSDK.reportError(throwable);
	}
    
    // close conversion master
    public void close() {
    	ConvMobiSDK.onDestroy();
    	_context = null;
    }
}
