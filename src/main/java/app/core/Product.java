/*
 * Holds the five strings that describe one product. They are set once by the constructor and only
 * read after that: ProductAdapter shows the name and description, and AdConfig builds the premium
 * entry.
 */
package app.core;

/**
 * A product on the upgrade screen: an in-app purchase ("inapp_purchase") or another app, whose
 * id is its package name.
 */
public class Product {
	private String type;
	private String id;
	/**
	 * The id and sku may differ, although the premium entry passes the same value for both.
	 */
	private String sku;
	private String name;
	private String description;

	public Product(String type, String id, String sku, String name, String description) {
		this.type = type;
		this.id = id;
		this.sku = sku;
		this.name = name;
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getSku() {
		return sku;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
