#!/usr/bin/env python3
"""Stand-in for the school's server that the JPS student app talks to (the real one can't be had
here). It serves the app's whole API on localhost from school_data.json beside it, and keeps gcm
ids, new complaints, password changes and seen homework days in memory while it runs.

Usage: python3 stubs/school_server.py [PORT] [DATA_FILE]     (port 8080 by default)
"""
import datetime
import html
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = {}
LOCK = threading.Lock()


def student(user_id):
    for s in DATA["students"]:
        if str(s["id"]) == str(user_id):
            return s
    return None


def unpaid(s):
    return [m for m in s["fee_data"] if m["status"] != "Paid"]


def days():
    today = datetime.date.today()
    return [today - datetime.timedelta(days=n) for n in range(7)]


def homework_on(s, date):
    offset = (datetime.date.today() - date).days
    return [h for h in DATA["homework"].get(s["class"], []) if h["days_ago"] == offset]


def login(q):
    s = next((s for s in DATA["students"] if s["email"] == q.get("email")), None)
    if s is None or s["password"] != q.get("password"):
        return "Invalid Email or Password"
    return "Success~%s~%d" % (s["password"], s["id"])


def basic_data(s, q):
    s["gcm_id"] = q.get("gcm_id")
    keys = ("id", "currentstatus", "registration_no", "name", "class", "branch_name", "status", "registration_date",
            "joining_date", "dob", "school", "mother_mobileno", "contact_no", "father_name", "cnic", "address",
            "office_address", "designation", "phone", "blood_group", "hand", "religion", "nationality", "gender")
    return {"response": "Success", "version": DATA["version"], "student": {k: s[k] for k in keys}}


def fee_data(s, q):
    keys = ("id", "currentstatus", "registration_no", "name", "class", "branch_name", "gender", "monthly_fee",
            "fee_data")
    data = {k: s[k] for k in keys}
    data["status"] = "Un-Paid" if unpaid(s) else "Paid"
    data["payable"] = str(sum(int(m["total"]) for m in unpaid(s)))
    return {"response": "Success", "student": data}


def change_password(s, body):
    if body.get("old_password") != s["password"]:
        return {"response": "Password Does Not Match"}
    if not body.get("new_password") or body.get("new_password") != body.get("re_password"):
        return {"response": "New Passwords Do Not Match"}
    s["password"] = body["new_password"]
    return {"response": "Success"}


def home_work_days(s, body):
    seen = s.setdefault("seen_days", [])
    return {"response": "Success",
            "days": [{"date": d.isoformat(), "seen_status": d.isoformat() in seen} for d in days()]}


def home_work(s, body):
    try:
        date = datetime.date.fromisoformat(str(body.get("date")))
    except ValueError:
        return {"response": "Invalid Date"}
    seen = s.setdefault("seen_days", [])
    if date.isoformat() not in seen:
        seen.append(date.isoformat())
    return {"response": "Success", "homework_block": 1 if unpaid(s) else 0,
            "home_work": [{"subject_name": h["subject_name"], "home_work": h["home_work"]}
                          for h in homework_on(s, date)]}


def time_table(s):
    rows = DATA["time_tables"].get(s["class"], [])
    cells = "".join("<tr>%s</tr>" % "".join("<td>%s</td>" % html.escape(c) for c in row) for row in rows)
    return ("<html><body><h3>%s time table</h3><table border=\"1\">%s</table></body></html>"
            % (html.escape(s["class"]), cells))


GET_ROUTES = {"/get_student_basic_data": basic_data, "/get_student_fee_data": fee_data}
POST_ROUTES = {
    "/get_complaints": lambda s, b: {"response": "Success", "complaints": s["complaints"][::-1]},
    "/submit_complaint": lambda s, b: (s["complaints"].append({"complaint": b.get("complaint"), "reply": None})
                                       or {"response": "Success"}),
    "/change_student_app_password": change_password,
    "/view_home_work_days": home_work_days,
    "/view_home_work": home_work,
    "/get_notifications": lambda s, b: {"response": "Success", "notifications": DATA["notifications"]},
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, kind="application/json"):
        data = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with LOCK:
            if url.path == "/student_login_validation":
                return self.reply(login(q), "text/plain")
            if url.path not in GET_ROUTES:
                return self.send_error(404)
            s = student(q.get("id"))
            self.reply(GET_ROUTES[url.path](s, q) if s else {"response": "Invalid User"})

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        path = urlparse(self.path).path
        with LOCK:
            if path == "/view_time_table":
                s = student(parse_qs(raw).get("user_id", [None])[0])
                return self.reply(time_table(s) if s else "<html><body>Invalid User</body></html>", "text/html")
            if path not in POST_ROUTES:
                return self.send_error(404)
            try:
                body = json.loads(raw or "{}")
            except ValueError:
                return self.reply({"response": "Invalid Request"})
            s = student(body.get("user_id"))
            self.reply(POST_ROUTES[path](s, body) if s else {"response": "Invalid User"})


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                             "school_data.json")
    with open(path, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("School server stand-in on http://localhost:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
