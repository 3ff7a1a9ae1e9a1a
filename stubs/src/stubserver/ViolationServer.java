// Stand-in replacement of the traffic-violation web service for local runs and tests; answers from stubs/data files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViolationServer implements HttpHandler {

    static final String[] VIOLATION_KEYS = {"date", "area", "act", "code", "fen", "money", "handled", "longitude",
            "latitude", "PayNo", "CollectOrgan"};

    private final List<String[]> citys;      // province, cities separated by ","
    private final List<String[]> series;     // brand, series, models separated by ","
    private final List<String[]> violations; // plate, vehicle id number, then VIOLATION_KEYS values

    public ViolationServer(File dataDir) throws IOException {
        citys = Http.readTsv(new File(dataDir, "citys.tsv"));
        series = Http.readTsv(new File(dataDir, "car-series.tsv"));
        violations = Http.readTsv(new File(dataDir, "violations.tsv"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> p = Http.params(ex, new HashMap<String, byte[]>());
        Object answer;
        if (path.equals("weizhang/citys")) {
            answer = ok(citys());
        } else if (path.equals("lifeservice/car/GetSeries")) {
            answer = ok(series());
        } else if (path.equals("weizhang/EasyQuery")) {
            answer = query(p.get("plateNumber"), p.get("vehicleIdNumber"), p.get("cityName"));
        } else {
            answer = fail(10404, "未知接口: " + path);
        }
        Http.sendJson(ex, answer);
    }

    private List<Object> citys() {
        List<Object> result = new ArrayList<Object>();
        for (String[] row : citys) {
            List<Object> names = new ArrayList<Object>();
            for (String c : row[1].split(",")) {
                names.add(Json.obj("city_name", c));
            }
            result.add(Json.obj("province", row[0], "citys", names));
        }
        return result;
    }

    private List<Object> series() {
        Map<String, List<Object>> brands = new LinkedHashMap<String, List<Object>>();
        for (String[] row : series) {
            if (!brands.containsKey(row[0])) {
                brands.put(row[0], new ArrayList<Object>());
            }
            List<Object> models = new ArrayList<Object>();
            for (String m : row[2].split(",")) {
                models.add(Json.obj("N", m));
            }
            brands.get(row[0]).add(Json.obj("N", row[1], "List", models));
        }
        List<Object> result = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> b : brands.entrySet()) {
            result.add(Json.obj("N", b.getKey(), "List", b.getValue()));
        }
        return result;
    }

    /** The car is found by plate and vehicle id number (the whole number or at least its last 6 characters). */
    private Map<String, Object> query(String plate, String vin, String city) {
        if (plate == null || vin == null || city == null || plate.isEmpty() || vin.isEmpty()) {
            return fail(10001, "参数错误");
        }
        boolean knownCity = false;
        for (String[] row : citys) {
            knownCity |= ("," + row[1] + ",").contains("," + city + ",");
        }
        if (!knownCity) {
            return fail(20002, "暂不支持该城市的查询");
        }
        boolean knownCar = false;
        List<Object> lists = new ArrayList<Object>();
        for (String[] row : violations) {
            if (row[0].equalsIgnoreCase(plate) && vin.length() >= 6 && row[1].toUpperCase().endsWith(vin.toUpperCase())) {
                knownCar = true;
                if (row.length >= 2 + VIOLATION_KEYS.length) {
                    Map<String, Object> v = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < VIOLATION_KEYS.length; i++) {
                        v.put(VIOLATION_KEYS[i], row[2 + i]);
                    }
                    lists.add(v);
                }
            }
        }
        if (!knownCar) {
            return fail(20001, "未查询到该车辆信息，请核对车牌号和车架号");
        }
        return ok(Json.obj("plateNumber", plate, "lists", lists));
    }

    private static Map<String, Object> ok(Object result) {
        return Json.obj("error_code", 0, "reason", "查询成功", "result", result);
    }

    private static Map<String, Object> fail(int code, String reason) {
        return Json.obj("error_code", code, "reason", reason, "message", reason, "result", null);
    }
}
