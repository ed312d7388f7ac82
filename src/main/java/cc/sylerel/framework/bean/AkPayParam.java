/*
 * Plain mutable holder for one purchasable product, passed with a role to the statistics plugins'
 * game-payment reports; the setters store values as given, with no checks.
 */
package cc.sylerel.framework.bean;

/**
 * The product of a payment.
 */
public class AkPayParam {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Stored as a float, so a price such as 6.5f is kept as given; nothing here rounds it or
     * checks its sign.
     */
    private float price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
