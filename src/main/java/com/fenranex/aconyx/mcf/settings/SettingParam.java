package com.fenranex.aconyx.mcf.settings;

/**
 * The Class SettingParam.
 */
public class SettingParam {

	/** The setting item. */
	private String settingItem;

	/** The description. */
	private String description;

	/** The setting id. */
	private int settingId;

	/**
	 * Instantiates a new setting param.
	 * 
	 * @param settingId
	 *            the setting id
	 * @param item
	 *            the item
	 * @param desc
	 *            the desc
	 */
	public SettingParam(int settingId, String item, String desc) {
		// The id is kept apart from the item text, so two params may share an item string and
		// still differ by id.
		settingItem = item;
		description = desc;
		this.settingId = settingId;
	}

	/**
	 * Gets the setting item id.
	 * 
	 * @return the setting item id
	 */
	public int getSettingItemId() {

		return settingId;
	}

	/**
	 * Gets the item.
	 * 
	 * @return the item
	 */
	public String getItem() {

		return settingItem;

	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
