/*
 * Maps known error fields to the field names the API reports.
 */
package ee.zalsalix.client.util.error;

public enum ErrorField {
	PIN_CODE("PinCode");

	private final String fieldName;

	public String getFieldName() {
		return fieldName;
	}

	private ErrorField(String fieldName) {
		this.fieldName = fieldName;
	}
}
