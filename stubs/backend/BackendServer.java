// Stand-in for the app's backend server (every ...url string in res/values/strings.xml), which
// can't be had here: a small working replacement that keeps its state in memory and answers every
// form from what was posted before. The balance-purchase page (pyat) is a payment stand-in that
// credits nothing; balance is added only by credit(), a Java call that only tests make.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int PORT = 8080;

    private static class User {
        String gid, session, referrer, name, email, realname = "", iban = "null";
        int number;
        BigDecimal balance = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        final JSONArray payments = new JSONArray(), movements = new JSONArray();
    }

    private static class PostedTask {
        int id, total, day;
        User owner;
        String type, packageName, keywords;
        BigDecimal price;
        LocalDate created;
    }

    private static class DoneTask {
        PostedTask task;
        User user;
        LocalDate date;
        String status = "0";
    }

    private final List<User> users = new ArrayList<>();
    private final List<PostedTask> tasks = new ArrayList<>();
    private final List<DoneTask> doneTasks = new ArrayList<>();
    private final JSONArray notices = new JSONArray();
    private final Map<String, String> settings = new HashMap<>(Map.of("onlinech", "0", "whatsapp", "", "telegram", "", "version", "1"));
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(PORT);
        System.out.println("Backend replacement listening on http://localhost:" + PORT + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The payment stand-in: adds to the balance of the user with this Google id. */
    public synchronized void credit(String gid, String amount) throws JSONException {
        for (User user : users) {
            if (user.gid.equals(gid)) {
                user.balance = user.balance.add(new BigDecimal(amount));
                user.movements.put(row("Bakiye yükleme", money(new BigDecimal(amount)), "Tamamlandı"));
            }
        }
    }

    public synchronized void addNotice(String message, String url) throws JSONException {
        notices.put(new JSONObject().put("message", message).put("date", LocalDate.now().toString()).put("url", url));
    }

    /** onlinech, whatsapp, telegram or version. */
    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String reply, type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            if (path.equals("pyat")) {
                type = "text/html; charset=UTF-8";
                reply = "<html><body><p>Bu ortamda ödeme yapılamaz: bakiye satın alma hizmeti yoktur.</p></body></html>";
            } else {
                JSONObject answer = answer(path, form);
                status = answer == null ? 404 : 200;
                reply = answer == null ? "" : answer.toString();
            }
        } catch (JSONException e) {
            status = 500;
            reply = e.getMessage();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        boolean googleLogin = path.equals("log") && form.containsKey("gid");
        User user = null;
        for (User candidate : users) {
            if (googleLogin ? candidate.gid.equals(form.get("gid")) : candidate.session.equals(form.get("password"))) {
                user = candidate;
            }
        }
        if (googleLogin && user == null) {
            user = new User();
            user.number = users.size() + 1;
            user.gid = form.get("gid");
            user.session = UUID.randomUUID().toString();
            user.referrer = "ALR" + (1000 + user.number);
            users.add(user);
        }
        if (user == null) {
            return new JSONObject().put("status", "err").put("message", "Oturumunuz geçersiz, lütfen tekrar giriş yapın");
        }
        switch (path) {
            case "log":
                if (googleLogin) {
                    user.name = form.get("fullname");
                    user.email = form.get("username");
                }
                return new JSONObject().put("status", "ok").put("message", user.session);
            case "ana":
                return home(user);
            case "gorevler":
            case "gorevlerima":
            case "gorevlerimv":
                return new JSONObject().put("tasks", taskList(path, user));
            case "gorevyap":
                return doTask(user, find(form.get("tID"), null));
            case "gorevekle":
                return postTask(user, form);
            case "gorevlerimvd":
                return new JSONObject().put("tasks", progress(find(form.get("tID"), user)));
            case "bakiyecek":
                return withdraw(user, form);
            case "odeme":
                return new JSONObject().put("payments", user.payments);
            case "hareket":
                return new JSONObject().put("payments", user.movements);
            case "bildirim":
                return new JSONObject().put("notices", notices);
            default:
                return null;
        }
    }

    private JSONObject home(User user) throws JSONException {
        int done = 0, pending = 0;
        for (DoneTask doneTask : doneTasks) {
            if (doneTask.user == user) {
                done += doneTask.status.equals("1") ? 1 : 0;
                pending += doneTask.status.equals("0") ? 1 : 0;
            }
        }
        JSONObject main = new JSONObject()
                .put("status", new JSONObject().put("S1", String.valueOf(done)).put("S0", String.valueOf(pending)))
                .put("referrer", user.referrer)
                .put("settings", new JSONObject(settings))
                .put("notice", String.valueOf(notices.length()));
        return new JSONObject().put("user", new JSONObject().put("balance", money(user.balance)).put("paid", money(user.paid))
                .put("realname", user.realname).put("iban", user.iban)).put("main", main);
    }

    /** gorevler: others' open tasks not done yet; gorevlerima: tasks done; gorevlerimv: tasks posted. */
    private JSONArray taskList(String path, User user) throws JSONException {
        JSONArray list = new JSONArray();
        if (path.equals("gorevlerima")) {
            for (DoneTask doneTask : doneTasks) {
                if (doneTask.user == user) {
                    list.put(taskJson(doneTask.task).put("date", doneTask.date.toString()).put("status", doneTask.status));
                }
            }
            return list;
        }
        for (PostedTask task : tasks) {
            int count = doneCount(task, LocalDate.MAX);
            if (path.equals("gorevlerimv") && task.owner == user) {
                list.put(taskJson(task).put("ID", String.valueOf(task.id)).put("status", count < task.total ? "1" : "0")
                        .put("current", String.valueOf(count)).put("total", String.valueOf(task.total)));
            } else if (path.equals("gorevler") && task.owner != user && count < task.total && doneBy(task, user) == null) {
                list.put(taskJson(task).put("tID", String.valueOf(task.id)).put("ID", String.valueOf(task.owner.number))
                        .put("tempcnt", String.valueOf(count)).put("total", String.valueOf(task.total)));
            }
        }
        return list;
    }

    private JSONObject taskJson(PostedTask task) throws JSONException {
        return new JSONObject().put("type", task.type).put("name", task.packageName).put("package", task.packageName)
                .put("image", "").put("keywords", task.keywords).put("price", money(task.price));
    }

    private JSONObject doTask(User user, PostedTask task) throws JSONException {
        String refusal = task == null ? "Görev bulunamadı"
                : task.owner == user ? "Kendi görevinizi yapamazsınız"
                : doneBy(task, user) != null ? "Bu görevi zaten yaptınız"
                : doneCount(task, LocalDate.MAX) >= task.total ? "Bu görevin kotası doldu" : null;
        if (refusal == null) {
            DoneTask doneTask = new DoneTask();
            doneTask.task = task;
            doneTask.user = user;
            doneTask.date = LocalDate.now();
            doneTasks.add(doneTask);
        }
        return result(refusal == null, refusal == null ? "null" : refusal);
    }

    private JSONObject postTask(User user, Map<String, String> form) throws JSONException {
        PostedTask task = new PostedTask();
        try {
            task.price = new BigDecimal(form.get("price").replace(",", "."));
            task.total = Integer.parseInt(form.get("total"));
            task.day = Integer.parseInt(form.get("day"));
        } catch (RuntimeException e) {
            return result(false, "Görev bilgileri geçersiz");
        }
        BigDecimal cost = task.price.multiply(BigDecimal.valueOf(task.total));
        if (task.total <= 0 || task.price.signum() <= 0) {
            return result(false, "Görev bilgileri geçersiz");
        }
        if (cost.compareTo(user.balance) > 0) {
            return result(false, "Bakiyeniz yetersiz");
        }
        task.id = tasks.size() + 1;
        task.owner = user;
        task.type = form.get("type");
        task.packageName = form.get("package");
        task.keywords = form.get("keywords");
        task.created = LocalDate.now();
        tasks.add(task);
        user.balance = user.balance.subtract(cost);
        user.movements.put(row("Görev #" + task.id, money(cost.negate()), "Tamamlandı"));
        return result(true, "Göreviniz eklendi").put("user", new JSONObject().put("balance", money(user.balance)));
    }

    /** One row a day from the task's start to today, at most its number of days. */
    private JSONArray progress(PostedTask task) throws JSONException {
        JSONArray rows = new JSONArray();
        if (task == null) {
            return rows;
        }
        for (LocalDate day = task.created; !day.isAfter(LocalDate.now()) && day.isBefore(task.created.plusDays(Math.max(task.day, 1))); day = day.plusDays(1)) {
            int count = doneCount(task, day);
            rows.put(new JSONObject().put("date", day.toString()).put("current", String.valueOf(count))
                    .put("total", String.valueOf(task.total)).put("perc", String.valueOf(count * 100 / task.total)));
        }
        return rows;
    }

    private JSONObject withdraw(User user, Map<String, String> form) throws JSONException {
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.get("amount").replace(",", "."));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return result(false, "Geçersiz tutar");
        }
        if (amount.compareTo(user.balance) > 0) {
            return result(false, "Bakiyeniz yetersiz");
        }
        user.realname = form.get("realname");
        user.iban = form.get("iban");
        user.balance = user.balance.subtract(amount);
        user.paid = user.paid.add(amount);
        user.payments.put(row("ODM-" + user.number + "-" + (user.payments.length() + 1), money(amount), "Beklemede"));
        user.movements.put(row("Para çekme", money(amount.negate()), "Tamamlandı"));
        return result(true, "Ödeme talebiniz alındı").put("user", new JSONObject().put("paid", money(user.paid))
                .put("balance", money(user.balance)).put("realname", user.realname));
    }

    private PostedTask find(String id, User owner) {
        for (PostedTask task : tasks) {
            if (String.valueOf(task.id).equals(id) && (owner == null || task.owner == owner)) {
                return task;
            }
        }
        return null;
    }

    private DoneTask doneBy(PostedTask task, User user) {
        for (DoneTask doneTask : doneTasks) {
            if (doneTask.task == task && doneTask.user == user) {
                return doneTask;
            }
        }
        return null;
    }

    private int doneCount(PostedTask task, LocalDate until) {
        int count = 0;
        for (DoneTask doneTask : doneTasks) {
            count += doneTask.task == task && !doneTask.date.isAfter(until) ? 1 : 0;
        }
        return count;
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("success", success ? "1" : "0").put("message", message));
    }

    private static JSONObject row(String reference, String amount, String status) throws JSONException {
        return new JSONObject().put("reference", reference).put("date", LocalDate.now().toString())
                .put("amount", amount).put("status", status);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
