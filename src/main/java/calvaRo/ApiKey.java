/*
 * Supplies the api_key and api_secret values each request map carries.
 */
package calvaRo;

public class ApiKey {
	public static String getApiKey() {
		return "YOUR_API_KEY";
	}

	public static String APISecret() {
		return "YOUR_API_SECRET";
	}
}
