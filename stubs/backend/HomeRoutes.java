package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static backend.StubServer.data;
import static backend.StubServer.status;

/** Stub server endpoints for the help pages and feedback. */
class HomeRoutes implements StubServer.Routes {

    @Override
    public Object route(StubServer server, String path, Map<String, String> form, JSONObject user) throws JSONException {
        switch (path) {
            case "feedback": {
                // The app shows data.message whatever the outcome.
                String text = form.get("feedback");
                if (user == null) {
                    return data(status(false).put("message", "Your session has expired. Please log in again."));
                }
                if (text == null || text.trim().isEmpty()) {
                    return data(status(false).put("message", "The feedback field is required."));
                }
                JSONArray sent = user.optJSONArray("feedback");
                if (sent == null) {
                    user.put("feedback", sent = new JSONArray());
                }
                sent.put(new JSONObject().put("first_name", form.get("first_name")).put("last_name", form.get("last_name"))
                        .put("email", form.get("email")).put("mobile", form.get("mobile")).put("feedback", text)
                        .put("created_at", StubServer.now()));
                return data(status(true).put("message", "Thank you for your feedback."));
            }
            case "pages/faq":
                return page("Frequently asked questions", "How do I get ALC? Buy them at the live rate shown in the app.");
            case "pages/privacy":
                return page("Privacy policy", "Your details are used only to run your wallet and are never sold.");
            case "pages/grievances":
                return page("Grievance redressal", "Write to the grievance officer at support@company.example.");
            case "how-it-work.php":
                return page("How to use", "Buy ALC at the live rate, then pay, recharge and send them from the home screen.");
            default:
                return null;
        }
    }

    private static String page(String title, String text) {
        return "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }
}
