package com.valbenia.smartpro.base.utils;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.text.TextUtils;

import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small helpers shared by many screens: sizes, sorting of history and schema maps, calendar
 * arithmetic, app and location state, and the country list of the login screens.
 */
public class CommonUtils {

    /**
     * English name | calling code | ISO abbreviation, sorted by name so the country list can group
     * rows by first letter.
     */
    private static final String[] COUNTRIES = {
            "Afghanistan|93|AF", "Albania|355|AL", "Algeria|213|DZ", "American Samoa|1684|AS",
            "Andorra|376|AD", "Angola|244|AO", "Anguilla|1264|AI", "Antigua and Barbuda|1268|AG",
            "Argentina|54|AR", "Armenia|374|AM", "Aruba|297|AW", "Australia|61|AU", "Austria|43|AT",
            "Azerbaijan|994|AZ", "Bahamas|1242|BS", "Bahrain|973|BH", "Bangladesh|880|BD",
            "Barbados|1246|BB", "Belarus|375|BY", "Belgium|32|BE", "Belize|501|BZ", "Benin|229|BJ",
            "Bermuda|1441|BM", "Bhutan|975|BT", "Bolivia|591|BO", "Bosnia and Herzegovina|387|BA",
            "Botswana|267|BW", "Brazil|55|BR", "British Virgin Islands|1284|VG", "Brunei|673|BN",
            "Bulgaria|359|BG", "Burkina Faso|226|BF", "Burundi|257|BI", "Cambodia|855|KH",
            "Cameroon|237|CM", "Canada|1|CA", "Cape Verde|238|CV", "Cayman Islands|1345|KY",
            "Central African Republic|236|CF", "Chad|235|TD", "Chile|56|CL", "China|86|CN",
            "Colombia|57|CO", "Comoros|269|KM", "Congo|242|CG", "Cook Islands|682|CK",
            "Costa Rica|506|CR", "Croatia|385|HR", "Cuba|53|CU", "Curacao|599|CW", "Cyprus|357|CY",
            "Czech Republic|420|CZ", "Democratic Republic of the Congo|243|CD", "Denmark|45|DK",
            "Djibouti|253|DJ", "Dominica|1767|DM", "Dominican Republic|1809|DO", "Ecuador|593|EC",
            "Egypt|20|EG", "El Salvador|503|SV", "Equatorial Guinea|240|GQ", "Eritrea|291|ER",
            "Estonia|372|EE", "Eswatini|268|SZ", "Ethiopia|251|ET", "Faroe Islands|298|FO",
            "Fiji|679|FJ", "Finland|358|FI", "France|33|FR", "French Guiana|594|GF",
            "French Polynesia|689|PF", "Gabon|241|GA", "Gambia|220|GM", "Georgia|995|GE",
            "Germany|49|DE", "Ghana|233|GH", "Gibraltar|350|GI", "Greece|30|GR", "Greenland|299|GL",
            "Grenada|1473|GD", "Guadeloupe|590|GP", "Guam|1671|GU", "Guatemala|502|GT",
            "Guinea|224|GN", "Guinea-Bissau|245|GW", "Guyana|592|GY", "Haiti|509|HT",
            "Honduras|504|HN", "Hong Kong|852|HK", "Hungary|36|HU", "Iceland|354|IS", "India|91|IN",
            "Indonesia|62|ID", "Iran|98|IR", "Iraq|964|IQ", "Ireland|353|IE", "Israel|972|IL",
            "Italy|39|IT", "Ivory Coast|225|CI", "Jamaica|1876|JM", "Japan|81|JP", "Jordan|962|JO",
            "Kazakhstan|7|KZ", "Kenya|254|KE", "Kiribati|686|KI", "Kosovo|383|XK", "Kuwait|965|KW",
            "Kyrgyzstan|996|KG", "Laos|856|LA", "Latvia|371|LV", "Lebanon|961|LB", "Lesotho|266|LS",
            "Liberia|231|LR", "Libya|218|LY", "Liechtenstein|423|LI", "Lithuania|370|LT",
            "Luxembourg|352|LU", "Macau|853|MO", "Madagascar|261|MG", "Malawi|265|MW",
            "Malaysia|60|MY", "Maldives|960|MV", "Mali|223|ML", "Malta|356|MT",
            "Marshall Islands|692|MH", "Martinique|596|MQ", "Mauritania|222|MR", "Mauritius|230|MU",
            "Mayotte|262|YT", "Mexico|52|MX", "Micronesia|691|FM", "Moldova|373|MD", "Monaco|377|MC",
            "Mongolia|976|MN", "Montenegro|382|ME", "Montserrat|1664|MS", "Morocco|212|MA",
            "Mozambique|258|MZ", "Myanmar|95|MM", "Namibia|264|NA", "Nauru|674|NR", "Nepal|977|NP",
            "Netherlands|31|NL", "New Caledonia|687|NC", "New Zealand|64|NZ", "Nicaragua|505|NI",
            "Niger|227|NE", "Nigeria|234|NG", "North Korea|850|KP", "North Macedonia|389|MK",
            "Northern Mariana Islands|1670|MP", "Norway|47|NO", "Oman|968|OM", "Pakistan|92|PK",
            "Palau|680|PW", "Palestine|970|PS", "Panama|507|PA", "Papua New Guinea|675|PG",
            "Paraguay|595|PY", "Peru|51|PE", "Philippines|63|PH", "Poland|48|PL", "Portugal|351|PT",
            "Puerto Rico|1787|PR", "Qatar|974|QA", "Reunion|262|RE", "Romania|40|RO",
            "Russia|7|RU", "Rwanda|250|RW", "Saint Kitts and Nevis|1869|KN", "Saint Lucia|1758|LC",
            "Saint Pierre and Miquelon|508|PM", "Saint Vincent and the Grenadines|1784|VC",
            "Samoa|685|WS", "San Marino|378|SM", "Sao Tome and Principe|239|ST",
            "Saudi Arabia|966|SA", "Senegal|221|SN", "Serbia|381|RS", "Seychelles|248|SC",
            "Sierra Leone|232|SL", "Singapore|65|SG", "Sint Maarten|1721|SX", "Slovakia|421|SK",
            "Slovenia|386|SI", "Solomon Islands|677|SB", "Somalia|252|SO", "South Africa|27|ZA",
            "South Korea|82|KR", "South Sudan|211|SS", "Spain|34|ES", "Sri Lanka|94|LK",
            "Sudan|249|SD", "Suriname|597|SR", "Sweden|46|SE", "Switzerland|41|CH", "Syria|963|SY",
            "Taiwan|886|TW", "Tajikistan|992|TJ", "Tanzania|255|TZ", "Thailand|66|TH",
            "Timor-Leste|670|TL", "Togo|228|TG", "Tonga|676|TO", "Trinidad and Tobago|1868|TT",
            "Tunisia|216|TN", "Turkey|90|TR", "Turkmenistan|993|TM",
            "Turks and Caicos Islands|1649|TC", "Tuvalu|688|TV", "Uganda|256|UG", "Ukraine|380|UA",
            "United Arab Emirates|971|AE", "United Kingdom|44|GB", "United States|1|US",
            "Uruguay|598|UY", "US Virgin Islands|1340|VI", "Uzbekistan|998|UZ", "Vanuatu|678|VU",
            "Venezuela|58|VE", "Vietnam|84|VN", "Yemen|967|YE", "Zambia|260|ZM", "Zimbabwe|263|ZW"
    };

    /**
     * A new list on each call, so callers may keep and change their copy. Indexes are the same in
     * every copy, which lets screens pass a row's position between them.
     */
    public static ArrayList<BeanCountry> getDefaultCountryData() {
        ArrayList<BeanCountry> list = new ArrayList<>();
        for (String row : COUNTRIES) {
            String[] parts = row.split("\\|");
            list.add(new BeanCountry(parts[0], parts[1], parts[2]));
        }
        return list;
    }

    /**
     * The ISO country of the phone's locale, e.g. "US"; defaultCode when the locale has none. The
     * app's own configuration holds only the chosen language.
     */
    public static String getCountryCode(Context context, String defaultCode) {
        Locale locale = Locale.getDefault();
        String country = locale == null ? null : locale.getCountry();
        return TextUtils.isEmpty(country) ? defaultCode : country;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static Bitmap decodeBitmapResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    /**
     * History readings keyed by time ("yyyyMMddHHmm" or "HH:mm"), in time order. Null or empty
     * input gives null, which callers treat as "no history".
     */
    public static Map<String, Object> sortTempMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new TreeMap<>(map);
    }

    /**
     * A schema map keyed by dp id, in numeric id order: "2" before "10" before "101". Keys that
     * are not numbers come after the numbers, in text order.
     */
    public static <V> Map<String, V> sortMapByKey(Map<String, V> map) {
        Map<String, V> sorted = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                boolean aNum = TextUtils.isDigitsOnly(a) && a.length() > 0;
                boolean bNum = TextUtils.isDigitsOnly(b) && b.length() > 0;
                if (aNum && bNum) {
                    int byLength = Integer.compare(a.length(), b.length());
                    return byLength != 0 ? byLength : a.compareTo(b);
                }
                if (aNum != bNum) {
                    return aNum ? -1 : 1;
                }
                return a.compareTo(b);
            }
        });
        if (map != null) {
            sorted.putAll(map);
        }
        return sorted;
    }

    /**
     * Number of days in the month holding the time, e.g. 29 for any time in February 2024.
     */
    public static int getMonthLastDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of Sunday-first week rows the month holding the time spans, 4 to 6: a 31-day month
     * starting on a Saturday needs 6.
     */
    public static int getMonthLastWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (leading + days + 6) / 7;
    }

    /**
     * True while this app's process is the one the user is looking at.
     */
    public static boolean isAppForeground(Context context) {
        android.app.ActivityManager manager =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)) {
                return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when GPS or network location is switched on; Bluetooth scans and Wi-Fi pairing need it.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the activity is gone or going, so no dialog or image load should touch it.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
