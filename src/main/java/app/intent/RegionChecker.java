/*
 * Reports whether the default locale's country code is CN, ignoring case, after printing the raw
 * code to standard output.
 */
package app.intent;

import java.util.Locale;

public abstract class RegionChecker
{
    /**
     * 判断此设备的所在国家是否为"中国".
     *
     * @return boolean true表示此设备的地区为中国，否则不是
     */
    public static boolean isChineseCountry() {
        // ISO 3166 alpha-2 国家代码
        String country = Locale.getDefault().getCountry();
        System.out.println("[DEBUG] 此设备的国家是(getCountry)："+country);
        // Lowercasing first lets both "CN" and "cn" match.
        return country != null && country.toLowerCase().equals("cn");
    }
}
