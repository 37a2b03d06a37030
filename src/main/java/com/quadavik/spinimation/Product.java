/*
 * Sets up the shared capture flow for twelve shots with the product overlay; the spin opens in
 * ProductSpinView after the twelfth shot or after a stop.
 */
package com.quadavik.spinimation;

/**
 * Product: 12 shots around a product; the spin opens in ProductSpinView.
 ***************************/
public class Product extends CaptureScreen {

	public Product() {
		super(R.layout.product, 12, ProductSpinView.class, R.id.product_around_capture_image,
				R.id.product_capture_start, R.id.product_around_back, R.id.product_around_stop,
				R.id.product_capture_stop_ext1, R.id.product_capture_stop_ext2, R.id.txtCounter_product,
				R.id.alpha_view_product, R.id.arrow_view_product);
	}
}
