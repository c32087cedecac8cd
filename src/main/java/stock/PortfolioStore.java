/*
 * Keeps the portfolio string and its locale tag in the private "portfolio" preferences file.
 * Callers read the whole string, change it and save it back, as StockPortfoliosSearchActivity does
 * when it appends an entry.
 */
package stock;

import android.content.Context;
import android.content.SharedPreferences;

// The portfolio: "market;symbol;name;buyPrice;marketPrice;quantity" entries separated by "@@",
// with the locale tag their numbers were written in.
public class PortfolioStore {
    private final SharedPreferences prefs;

    public PortfolioStore(Context context) {
        prefs = context.getSharedPreferences("portfolio", Context.MODE_PRIVATE);
    }

    public String getPortfolios() {
        return prefs.getString("portfolios", "");
    }

    public void savePortfolios(String portfolios) {
        prefs.edit().putString("portfolios", portfolios).apply();
    }

    public String getLocaleTag() {
        // Returns "en-US" until a tag has been saved.
        return prefs.getString("localeTag", "en-US");
    }

    public void saveLocaleTag(String localeTag) {
        prefs.edit().putString("localeTag", localeTag).apply();
    }

    public int getCount() {
        int count = 0;
        // Empty pieces are not counted: "a@@b@@" counts 2, and "" counts 0.
        for (String item : getPortfolios().split("@@")) {
            if (item.length() > 0) {
                count++;
            }
        }
        return count;
    }
}
