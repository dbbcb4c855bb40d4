#!/usr/bin/env python3
"""Stand-in for the Growsnap app's backend (API, S3 bucket, WebView pages, two text services) and its crash-log
upload (Slack's files.upload), written from the app's Retrofit interfaces, models and callers. One in-memory
store; replies are computed from it. Only what the app cannot create (themes, templates, stamps, weather,
prefectures, shops, news, local pushes, banner, holidays, seasonal events) is made at start.

Start: python3 stubs/server/server.py [--port 18080] [--bucket DIR] [--report-token T]   (listens on 127.0.0.1)
  /<mode>/api/...         the API; <mode> = R.string.apiMode, any value is taken
  /addresses/prefectures  the Prefectures interface (relative path, no mode)
  /bucket/<S3 key>        GET/HEAD/PUT in the bucket folder (--bucket; default a new temp dir, printed)
  /web/...                WebView pages: order[/item|calendar|commit|history|calendar_history|reorder|
                          delivery], theme[/news|search], mypage[/family|tag|share|mail], static/<faq|inquiry|
                          guide|rule|law|privacy|company>, activate/<detail|howto|receipt>, gsshare, webshare/<t>
  /clock?days=n           sets the clock n days forward (0: back to the real time)
  /text/gs, /text/roman   glyph paths for Text.prepare (form w,h,f,t,s,m,a); kana -> roman (field "name")
  /report                 the crash-log upload (multipart token, channels, file), kept in the bucket
                          folder under reports/<channel>/; a token other than --report-token answers 401
hash = md5 hex of (decimal account_list_id + Cognito user id); a wrong one answers status 600 (HTTP 200,
or 401 where the app expects a JSON array). Errors the app reads from the body are HTTP 400 {"message"}.
"""
import argparse, base64, datetime as dt, hashlib, html, json, mimetypes, os, re, struct, sys, tempfile, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

LOCK, CTX, BUCKET, SHARE_LIMIT = threading.RLock(), threading.local(), "", 40
REPORT_TOKEN = ""


class Err(Exception):
    def __init__(self, http, message, status=None):
        super().__init__(message)
        self.http, self.message, self.status = http, message, status or http


CLOCK = [dt.timedelta(0)]  # how far the clock is set forward (POST /clock?days=n, for the tests of expiry)

def now():
    return (dt.datetime.now() + CLOCK[0]).replace(microsecond=0)

def utc():
    return dt.datetime.now(dt.timezone.utc) + CLOCK[0]

def fmt(d):
    return d.strftime("%Y-%m-%d %H:%M:%S") if d else None

def stamp():
    return fmt(now())

def day(d):
    return d.strftime("%Y-%m-%d") if d else "0000-00-00"

def iso(d):
    return d.astimezone(dt.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")

def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()

def num(v, default=None):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default

def parse_day(s):
    try:
        return dt.datetime.strptime(str(s)[:10].replace("/", "-"), "%Y-%m-%d")
    except ValueError:
        return None


# --- store
S = {k: {} for k in ("accounts", "tags", "children", "growsnaps", "calendars", "customers", "tickets", "albums",
                     "prints", "temps", "links", "webshares", "uploads", "orders", "carts", "pending", "sns", "ids", "reactions", "web_reactions")}
S["hidden"] = set()

def new_id(kind):
    S["ids"][kind] = S["ids"].get(kind, 0) + 1
    return S["ids"][kind]

def own(table, aid, key="acc"):
    return [v for v in S[table].values() if v.get(key) == aid]

def pub(d):
    return {k: v for k, v in d.items() if k != "acc"}

def write(key, data):
    path = os.path.join(BUCKET, key)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as fh:
        fh.write(data)

def form_parts(raw, content_type):  # a multipart/form-data body's fields by name, as bytes
    boundary = b"--" + content_type.split("boundary=")[-1].strip('"').encode()
    return {re.search(rb'name="([^"]*)"', head).group(1).decode(): body[:-2]
            for head, body in (p.split(b"\r\n\r\n", 1) for p in raw.split(boundary)[1:-1])}

def url(key):
    return "%s/bucket/%s" % (CTX.base, quote(key))

def file_url(acc, kind, name):
    return (name if re.match(r"https?:", name) else url("%s/%s/%s" % (acc["s3_dir"], kind, name))) if name else None

def account(q):
    aid = num(q.get("account_list_id"), -1)
    acc = S["accounts"].get(aid)
    if acc is None or q.get("hash") != md5(str(aid) + acc["cognito"]):
        raise Err(200, "認証に失敗しました。再度ログインしてください。", 600)
    return acc


# --- catalogue generated at start
THEMES = [(1, "はじめての誕生日", "birthday cake party person", "ja", "#d04060"),
          (2, "おさんぽ", "park dog walk outdoor tree", "ja", "#40a060"),
          (3, "Happy Holidays", "christmas snow tree gift", "en", "#3060c0"),
          (4, "こどもの日", "carp kite family boy", "ja", "#e09020")]
SEASONS = [(1, 1, "お正月", 3), (3, 3, "ひなまつり", 1), (5, 5, "こどもの日", 4), (7, 7, "七夕", 2), (12, 25, "クリスマス", 3)]
WEATHER = [("晴れ", "#f0b000"), ("くもり", "#a0a0a0"), ("雨", "#4080e0"), ("雪", "#e0f0ff")]
SHOPS = {"0001": "表参道店", "0002": "横浜店", "0003": "梅田店"}
PRICES = {"calendar": 2980, "album": 3980, "photoprint": 30, "nenga": 1500}
CATEGORY = ["", "お知らせ", "いいね", "シェア", "リアクション"]
PREFS = ("北海道 青森県 岩手県 宮城県 秋田県 山形県 福島県 茨城県 栃木県 群馬県 埼玉県 千葉県 東京都 神奈川県 新潟県 富山県 石川県 "
         "福井県 山梨県 長野県 岐阜県 静岡県 愛知県 三重県 滋賀県 京都府 大阪府 兵庫県 奈良県 和歌山県 鳥取県 島根県 岡山県 広島県 "
         "山口県 徳島県 香川県 愛媛県 高知県 福岡県 佐賀県 長崎県 熊本県 大分県 宮崎県 鹿児島県 沖縄県").split()
STATIC = {"faq": "よくある質問", "inquiry": "お問い合わせ", "guide": "使い方ガイド", "rule": "利用規約", "law": "特定商取引法に基づく表記",
          "privacy": "プライバシーポリシー", "company": "運営会社", "detail": "チケットの詳細", "howto": "チケットの使い方",
          "receipt": "チケットの受け取り"}

def png(w, h, color):
    rgb = bytes(int(color[i:i + 2], 16) for i in (1, 3, 5))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress((b"\0" + rgb * w) * h)) + chunk(b"IEND", b"")

def notice(key, nid, when, days, type_, title, summary, gid=0):
    end = day(when + dt.timedelta(days=days))
    return {key: nid, "update_date": fmt(when), "start_date": day(when), "expiration_date": end, "limit_date": end,
            "notification_category_id": type_, "category_name": CATEGORY[type_], "title": title, "summary": summary,
            "notes": "", "detail_title": title, "body": summary, "icon": None, "image": None,
            "notification_detail_flg": 0, "account_growsnap_id": gid, "type": type_}

def seed():
    S["start"] = start = now()
    files = {"catalog/banner.png": png(64, 16, "#ff8080")}
    for t in THEMES:
        files.update({"catalog/bg_%d.png" % t[0]: png(80, 42, t[4]), "catalog/thumb_%d.png" % t[0]: png(40, 21, t[4]),
                      "catalog/stamp_%d_1.png" % t[0]: png(16, 16, t[4]), "catalog/stamp_%d_2.png" % t[0]: png(16, 16, t[4])})
    for i, (_n, color) in enumerate(WEATHER):
        files["catalog/weather_%d.png" % i] = png(16, 16, color)
    for key, data in files.items():
        write(key, data)
    S["news"] = [dict(notice("notification_news_list_id", 1, start - dt.timedelta(days=1), 365, 1, "グロースナップへようこそ",
                             "はじめての記録をつくりましょう"), os="all")]
    S["local_push"] = [dict(id=1, title="きょうの記録", summary="写真から記録をつくりましょう", date=start)]
    S["banner"] = dict(id=1, name="カレンダー 20%OFF", percent=20, start=start - dt.timedelta(days=1), end=start + dt.timedelta(days=30))

def holidays(year):
    res = {(1, 1): "元日", (2, 11): "建国記念の日", (2, 23): "天皇誕生日", (4, 29): "昭和の日", (5, 3): "憲法記念日",
           (5, 4): "みどりの日", (5, 5): "こどもの日", (8, 11): "山の日", (11, 3): "文化の日", (11, 23): "勤労感謝の日"}
    for m, nth, name in ((1, 2, "成人の日"), (7, 3, "海の日"), (9, 3, "敬老の日"), (10, 2, "スポーツの日")):
        res[(m, 1 + (7 - dt.date(year, m, 1).weekday()) % 7 + 7 * (nth - 1))] = name
    k = (year - 1980) // 4
    res[(3, int(20.8431 + 0.242194 * (year - 1980)) - k)] = "春分の日"
    res[(9, int(23.2488 + 0.242194 * (year - 1980)) - k)] = "秋分の日"
    days = {dt.date(year, m, d): n for (m, d), n in res.items()}
    for d in sorted(days):
        if d.weekday() == 6:  # a holiday on Sunday moves to the next free day
            sub = d + dt.timedelta(days=1)
            while sub in days:
                sub += dt.timedelta(days=1)
            days[sub] = "振替休日"
    return days

def template(tid, count):
    t = next((t for t in THEMES if t[0] == tid), None)
    fail(t is None, "template not found")
    n, W, H = max(1, min(count, 4)), 800.0, 420.0
    base = lambda key, bk, x, y, w, h, **kw: dict(item_key=key, base_key=bk, x=x, y=y, width=w, height=h, scale_x=1.0,
                                                  scale_y=1.0, rotate=0.0, **kw)
    parts = [dict(name="template%d" % tid, type="normal", width=W, height=H, typeface_set=1, person_lang=t[3],
                  title_align="center", person_align="left", color="#333333", textset_line_spacing=1.2, free=False),
             base("backgrounditem", "background", 0, 0, W, H, name=url("catalog/bg_%d.png" % tid), flip_x=False)]
    cell, w, h = (W - 40) / n, (W - 40) / n - 20, 280.0
    for i in range(1, n + 1):
        path = "0,0,0,1,0,0,{w},0,{w},0,1,{w},0,{w},{h},{w},{h},1,{w},{h},0,{h},0,{h},1,0,{h},0,0,0,0,2".format(w=w, h=h)
        mp = {p + k + s: v for p, s in (("", ""), ("", "_web"), ("vb_", ""), ("vb_", "_web"), ("iphone_", ""))
              for k, v in (("width", w), ("height", h))}
        mp.update(group_name="mask%d" % i, mask_text=path, stroke_width=0)
        parts.append(base("maskitem", "mask%d" % i, 30 + (i - 1) * cell, 70, w, h, name="mask%d" % i, mask_path=mp))
    parts += [base("text_item", "title", 20, 10, W - 40, 48, type="title", font=1, size=36, color="#333333"),
              base("stampitem", "stamp1", W - 100, H - 70, 60, 60, name=url("catalog/stamp_%d_2.png" % tid), flip_x=False)]
    key = str(n)
    return {"update_date": {key: fmt(S["start"])}, "parts": {key: parts}, "thumbnail": {"1": url("catalog/thumb_%d.png" % tid)}}


# --- model builders
def user_model(acc):
    return dict(user_id=acc["user_id"], name=acc["name"], cognito_user_id=acc["cognito"], email=acc["email"],
                account_list_id=acc["id"], rule_flg=acc["rule_flg"], s3_dir=acc["s3_dir"],
                ticket_expire_date=acc["ticket_expire"], ticket_activate_flg=acc["ticket_expire"] is None)

def web_reactions(gid):
    return sum(v for k, v in S["web_reactions"].items() if k[0] == gid)

def gs_model(g, viewer=None):
    acc = S["accounts"][g["acc"]]
    m = {k: g.get(k) for k in ("register_date", "update_date", "design_categories_id", "type", "weather", "save_flg",
                               "mask_change_flg", "place", "age_month", "age", "event_date", "end_date", "name", "title", "message")}
    m.update(account_growsnap_id=g["id"], ni_share_account_list=sorted(g["shared"]),
             reaction=sum(1 for k in S["reactions"] if k[0] == g["id"]) + web_reactions(g["id"]),
             photos=[dict(photo_file=p, photo_favorite_flg=f) for p, f in g["photos"]], tag=[dict(t) for t in g["tags"]],
             gs_thumbnail=g.get("gs_thumbnail"), gs_thumbnail_file=g.get("gs_thumbnail"))
    for k in ("audio", "movie", "movie_thumbnail"):
        m[k], m[k + "_file"] = file_url(acc, "photo", g.get(k)), g.get(k)
    if viewer not in (None, g["acc"]):
        m.update(connect_account_name=acc["name"], connect_account_s3_dir=acc["s3_dir"], ni_share_date=g["shared"].get(viewer))
    return m

def visible(aid):
    return sorted((g for g in own("growsnaps", aid) if not g["delete_flg"]), key=lambda g: g["id"])

def my_growsnap(acc, gid):
    g = S["growsnaps"].get(num(gid, -1))
    fail(g is None or g["acc"] != acc["id"] or g["delete_flg"], "growsnap not found")
    return g

def linked(aid):
    return {l["b"] if l["a"] == aid else l["a"]: l for l in S["links"].values() if aid in (l["a"], l["b"])}

def shared_to(aid):
    return [g for g in S["growsnaps"].values() if aid in g["shared"] and not g["delete_flg"] and g["acc"] in linked(aid)]

def cal_model(c, recommend=0):
    theme = c.get("design_categories_id") or 0
    return dict(account_calendar_id=c["id"], account_list_id=c["acc"], update_date=c["update_date"], name=c["name"],
                start_date=c["start_date"] or "0000-00-00", finish_date=c["finish_date"] or "0000-00-00",
                account_tag_id=",".join(str(i) for i in c["tags"]), ni_thumb_url=url("catalog/thumb_%d.png" % theme) if theme else "",
                ni_person_lang=next((t[3] for t in THEMES if t[0] == theme), ""), calendar_list_id=c["calendar_list_id"],
                design_categories_id=theme, recommend_flg=recommend, delete_flg=0)

def common_events(acc, start, end):  # the seasonal events in [start, end] the account has not hidden
    return [cal_model(dict(id=-1, acc=acc["id"], update_date=fmt(S["start"]), name=name, start_date=day(when), finish_date=day(when),
                           tags=[], calendar_list_id=y * 100 + i, design_categories_id=theme), 1)
            for y in range(start.year, end.year + 1) for i, (m, d, name, theme) in enumerate(SEASONS, 1)
            for when in [dt.datetime(y, m, d)] if start <= when <= end and (acc["id"], y * 100 + i) not in S["hidden"]]

def notify(aid, type_, title, summary, gid=0):
    nid = new_id("customer")
    S["customers"][nid] = dict(notice("notification_customer_list_id", nid, now(), 90, type_, title, summary, gid), acc=aid)


# --- API endpoints: API[(method, path)] = (function, checks hash, replies with a JSON array)
API = {}

def api(method, path, auth=True, array=False):
    def deco(f):
        API[(method, path)] = (f, auth, array)
        return f
    return deco

def fail(cond, message, http=404):
    if cond:
        raise Err(http, message)

def ok(**kw):
    return dict(dict(code="200", status=200, message="OK"), **kw)

def by_email(email):
    return next((a for a in S["accounts"].values() if a["email"] == email), None)

def check_email(email, own_acc=None):
    fail(not re.match(r"^[^@\s]+@[^@\s]+\.[^@\s]+$", email or ""), "email host is not found", 400)
    fail(by_email(email) not in (None, own_acc), "email conflict", 400)

@api("POST", "app/accounts/make_user_id", auth=False)
def make_user_id(q, _):
    email, acc = q.get("email") or "", by_email(q.get("email"))
    if "name" in q and acc is None:  # sign-up form (SignUpUserModel: email, name)
        check_email(email)
    if acc is None and email in S["pending"]:
        raise Err(400, "COGNITO UNCONFIRMED user_id is %s" % S["pending"][email])  # the app reads the 5th word
    if "name" in q:
        fail(acc, "email conflict", 400)
        S["pending"][email] = "gs" + uuid.uuid4().hex[:16]
        return dict(user_id=S["pending"][email], email=email)
    fail(acc is None, "authentication failed", 400)
    return dict(user_id=acc["user_id"], s3_dir=acc["s3_dir"], email=email, name=acc["name"])

def put_tag(aid, tid, q, **kw):
    t = S["tags"].setdefault(tid, dict(account_tag_id=tid, account_list_id=aid, register_date=stamp(), delete_date="",
                                       delete_flg=0, user_flg=0))
    for k, d in (("children_flg", 0), ("type", 1), ("gender", 0), ("last_name", ""), ("first_name", ""), ("name", ""),
                 ("relationship", 0), ("alphabet", ""), ("birthday", "0000-00-00"), ("anniversary", "0000-00-00"), ("photo", "")):
        t[k] = q.get(k, t.get(k, d))
    t.update(kw, update_date=stamp())
    return t

@api("POST", "app/accounts/signup", auth=False)
def signup(q, _):
    email, aid = q.get("email") or "", new_id("account")
    fail(by_email(email), "email conflict", 400)
    acc = S["accounts"][aid] = dict(
        id=aid, user_id=q.get("user_id") or S["pending"].get(email) or "gs" + uuid.uuid4().hex[:16], email=email,
        cognito=q.get("cognito_user_id") or "", name=q.get("name") or "", last_name="", first_name="", relationship=0,
        birthday="0000-00-00", photo="", s3_dir=q.get("s3_dir") or md5(q.get("cognito_identity_id") or str(aid))[:3] + "/" + str(aid),
        rule_flg=0, registered=now(), ticket_expire=None, count_up=0, print_dirs=[],
        settings=dict.fromkeys(("notification_news_flg", "notification_customer_flg", "magazine", "notification_event_flg",
                                "notification_nice_flg"), 1))
    S["pending"].pop(email, None)
    put_tag(aid, new_id("tag"), dict(name=acc["name"]), user_flg=1)  # the account's own person tag
    return user_model(acc)

@api("POST", "app/accounts/signin", auth=False)
def signin(q, _):
    acc = by_email(q.get("email"))
    fail(acc is None, "authentication failed", 400)
    return user_model(acc)

@api("GET", "app/accounts/detail")
def detail(q, acc):
    return ok(**{k: acc[k] for k in ("name", "last_name", "first_name", "email", "user_id", "s3_dir", "relationship", "birthday", "photo")})

@api("POST", "app/accounts/edit")
def edit_account(q, acc):
    acc.update({k: q[k] for k in ("name", "relationship", "birthday", "photo") if k in q})
    for t in own("tags", acc["id"], "account_list_id"):
        if t["user_flg"]:
            put_tag(acc["id"], t["account_tag_id"], {k: acc[k] for k in ("name", "birthday", "photo")})
    return ok()

@api("POST", "app/accounts/agreement")
def agreement(q, acc):
    acc["rule_flg"] = 1
    return ok()

@api("POST", "accounts/mail_confirm", auth=False)
def mail_confirm(q, _):
    acc = S["accounts"].get(num(q.get("account_list_id"), -1))
    fail(acc is None or acc["user_id"] != q.get("user_id") or acc["email"] != q.get("before_email"), "authentication failed", 400)
    check_email(q.get("after_email"), acc)
    return ok()

@api("POST", "accounts/mail_change", auth=False)
def mail_change(q, _):
    mail_confirm(q, None)
    S["accounts"][num(q["account_list_id"])]["email"] = q["after_email"]
    return ok()

@api("POST", "accounts/mail_edit", auth=False)
def mail_edit(q, _):
    acc = next((a for a in S["accounts"].values() if a["cognito"] == q.get("cognito_user_id")), None)
    fail(acc is None, "authentication failed", 400)
    check_email(q.get("new_email"), acc)
    acc["email"] = q["new_email"]
    return ok()

@api("POST", "app/accounts/unregist")
def unregister(q, acc):
    fail(q.get("email") not in (None, acc["email"]) or q.get("user_id") not in (None, acc["user_id"]), "authentication failed", 400)
    aid = acc["id"]
    for table in ("accounts", "tags", "children", "growsnaps", "calendars", "customers", "tickets", "albums",
                  "prints", "temps", "uploads", "orders", "carts", "links"):
        for k, v in list(S[table].items()):
            if aid in (v.get("id") if table == "accounts" else v.get("acc"), v.get("account_list_id"), v.get("a"), v.get("b")):
                del S[table][k]
    for g in S["growsnaps"].values():
        g["shared"].pop(aid, None)
    S["reactions"] = {k: v for k, v in S["reactions"].items() if k[1] != aid and k[0] in S["growsnaps"]}
    return ok()

@api("GET", "app/settings/list")
def settings(q, acc):
    return ok(**acc["settings"])

@api("POST", "app/settings/change")
def settings_change(q, acc):
    acc["settings"].update({k: num(q[k], 1) for k in acc["settings"] if k in q})
    return ok()

@api("POST", "app/accounts/update_token", auth=False)
def update_token(q, _):  # the body names no account: the device's SNS registration ("" on logout)
    S["sns"].update(token=q.get("device_token"), endpoint=q.get("sns_endpoint"), os=q.get("os"), date=stamp())
    sys.stderr.write("[sns] registration token %(token)r endpoint %(endpoint)r\n" % S["sns"])  # to the log, where the tests read it
    return ok()

@api("POST", "app/accounts/make_share_temp")
def make_share_temp(q, acc):
    tid, exp = uuid.uuid4().hex, utc() + dt.timedelta(days=1)
    S["temps"][tid] = dict(acc=acc["id"], expires=exp)
    return ok(temp_id=tid, expiration_date=iso(exp))

@api("POST", "app/accounts/approve_share")
def approve_share(q, acc):
    # ShareApproveReceiveModel.STATUS_*: 1 ok, 2 done before, 3 expired, 4 invalid, 5 own URL, 6/7 own/inviter's limit
    temp = S["temps"].get(q.get("temp_id") or "")
    inviter = S["accounts"].get(temp["acc"]) if temp else None
    status = (4 if inviter is None else 5 if inviter is acc else 3 if temp["expires"] < utc() else
              2 if inviter["id"] in linked(acc["id"]) else 6 if len(linked(acc["id"])) >= SHARE_LIMIT else
              7 if len(linked(inviter["id"])) >= SHARE_LIMIT else 1)
    if status == 1:
        lid = new_id("link")
        S["links"][lid] = dict(id=lid, a=inviter["id"], b=acc["id"], register_date=stamp())
        notify(inviter["id"], 3, "シェアが承認されました", "%sさんとつながりました" % acc["name"])
    return ok(status=status, message="OK", name=inviter["name"] if inviter else "")


# --- calendar
@api("GET", "app/calendar/list", array=True)
def calendar_list(q, acc):
    return [cal_model(c) for c in own("calendars", acc["id"])]

@api("GET", "app/calendar/lately", array=True)
def calendar_lately(q, acc):
    # the account's coming events, soonest first, at most count of them
    cs = sorted((c for c in own("calendars", acc["id"]) if (c["finish_date"] or c["start_date"] or "") >= day(now())),
                key=lambda c: c["start_date"] or "")
    return [cal_model(c) for c in cs[:num(q.get("count"), 0) or None]]

@api("POST", "app/calendar/register")
def calendar_register(q, acc):
    cid = num(q.get("account_calendar_id"), -1)
    c = S["calendars"].get(cid)
    fail(cid > 0 and (c is None or c["acc"] != acc["id"]), "calendar not found")
    if c is None:
        cid = new_id("calendar")
        c = S["calendars"][cid] = dict(id=cid, acc=acc["id"], name="", start_date=None, finish_date=None, tags=[],
                                       calendar_list_id=0, design_categories_id=None, gs=None)
    c.update({k: q[k] for k in ("name", "start_date", "finish_date", "calendar_list_id", "design_categories_id") if q.get(k) is not None})
    if q.get("account_tag_id") is not None:
        c["tags"] = [num(t) for t in q["account_tag_id"]]
    if q.get("account_growsnap_id") is not None:
        c["gs"] = num(q["account_growsnap_id"])
    c["update_date"] = stamp()
    return ok(insertId=cid)

@api("POST", "app/calendar/delete")
def calendar_delete(q, acc):
    c = S["calendars"].get(num(q.get("account_calendar_id"), -1))
    fail(c is None or c["acc"] != acc["id"], "calendar not found")
    del S["calendars"][c["id"]]
    return ok()

@api("POST", "app/calendar/delete_event")
def calendar_delete_event(q, acc):
    # Api.deleteEventItem: an own event id is deleted, a common event id is hidden for the account
    cid = num(q.get("calendar_id"), -1)
    if S["calendars"].get(cid, {}).get("acc") == acc["id"]:
        del S["calendars"][cid]
    elif cid >= 100 and any(e["calendar_list_id"] == cid for e in
                            common_events(acc, dt.datetime(cid // 100, 1, 1), dt.datetime(cid // 100, 12, 31))):
        S["hidden"].add((acc["id"], cid))
    else:
        raise Err(404, "event not found")
    return ok()

@api("GET", "app/calendar/common_list", array=True)
def calendar_common(q, acc):
    start, end = parse_day(q.get("start_period_date")), parse_day(q.get("end_period_date"))
    fail(start is None or end is None, "start_period_date and end_period_date must be yyyy-MM-dd", 400)
    return common_events(acc, start, end)

@api("POST", "app/calendar/common_delete")
def calendar_common_delete(q, acc):
    S["hidden"].add((acc["id"], num(q.get("calendar_list_id"), -1)))
    return ok()

@api("GET", "app/calendar/holiday_list", array=True)
def holiday_list(q, acc):
    y = now().year
    return [dict(holiday_list_id=d.year * 10000 + d.month * 100 + d.day, day=d.isoformat(), name=n, delete_flg=0)
            for yy in (y - 1, y, y + 1) for d, n in sorted(holidays(yy).items())]


# --- children, family, tags
@api("GET", "app/children/children_list/<id>", auth=False, array=True)
def children_list(q, _):
    return [dict(c) for c in own("children", num(q["<id>"]), "account_list_id")]

def owner(q):
    acc = S["accounts"].get(num(q.get("account_list_id"), -1))
    fail(acc is None, "account not found")
    return acc["id"]

@api("POST", "app/children/children_regist", auth=False)
def children_regist(q, _):
    aid, cid = owner(q), num(q.get("account_children_id"), -1)
    if S["children"].get(cid, {}).get("account_list_id") != aid:
        cid = new_id("child")
    S["children"][cid] = dict(account_children_id=cid, account_list_id=aid, name=q.get("name") or "", photo=q.get("photo"),
                              alphabet=q.get("alphabet") or "", birthday=q.get("birthday") or "", gender=q.get("gender") or "N")
    return ok(account_children_id=cid)

def family_tags(aid):  # the family members are the account's person tags (type 1) besides its own
    return [t for t in live_tags(aid) if t["type"] == 1 and not t["user_flg"]]

@api("GET", "children/family_list/<id>", auth=False)
def family_list(q, _):
    acc = S["accounts"][owner(dict(account_list_id=q["<id>"]))]
    return ok(family=[dict({k: t[k] for k in ("first_name", "last_name", "name", "relationship")}, family_list_id=t["account_tag_id"],
                           birthday=t["birthday"] if parse_day(t["birthday"]) else "") for t in family_tags(acc["id"])],
              user=dict(nickname=acc["name"], relationship=acc["relationship"], birthday=acc["birthday"] if parse_day(acc["birthday"]) else None))

@api("POST", "children/family_regist", auth=False)
def family_regist(q, _):
    if "family_list_id" not in q:  # EditUserModel: the account itself
        return edit_account(q, S["accounts"][owner(q)])
    aid, fid = owner(q), num(q.get("family_list_id"), -1)
    fid = fid if any(t["account_tag_id"] == fid for t in family_tags(aid)) else new_id("tag")
    return ok(family_list_id=put_tag(aid, fid, dict(q, type=1))["account_tag_id"])

@api("POST", "children/family_delete", auth=False)
def family_delete(q, _):
    t = S["tags"].get(num(q.get("account_family_id"), -1))
    fail(t is None or t not in family_tags(t["account_list_id"]), "family not found")
    delete_tag(t)
    return ok()

def live_tags(aid):
    return [t for t in own("tags", aid, "account_list_id") if not t["delete_flg"]]

@api("GET", "app/tags/list", array=True)
def tags_list(q, acc):
    return [dict(t) for t in live_tags(acc["id"])]

def delete_tag(t):
    t.update(delete_flg=1, delete_date=stamp())
    for g in S["growsnaps"].values():
        g["tags"] = [x for x in g["tags"] if x["account_tag_id"] != t["account_tag_id"]]

@api("POST", "app/tags/register")
def tags_register(q, acc):
    tid = num(q.get("account_tag_id"), -1)
    fail(tid > 0 and S["tags"].get(tid, {}).get("account_list_id") != acc["id"], "tag not found")
    t = put_tag(acc["id"], tid if tid > 0 else new_id("tag"), q)
    if num(q.get("delete_flg"), 0) == 1:
        delete_tag(t)
    return ok(account_tag_id=t["account_tag_id"])

@api("POST", "app/tags/growsnap_register")
def tags_growsnap(q, acc):
    # sets the tag on exactly the growsnaps listed
    t = next((t for t in live_tags(acc["id"]) if t["account_tag_id"] == num(q.get("account_tag_id"))), None)
    fail(t is None, "tag not found")
    ids = {num(i) for i in q.get("account_growsnap_id") or []}
    for g in visible(acc["id"]):
        has = any(x["account_tag_id"] == t["account_tag_id"] for x in g["tags"])
        if (g["id"] in ids) != has:
            g["tags"] = [x for x in g["tags"] if x["account_tag_id"] != t["account_tag_id"]] + (
                [dict(account_tag_id=t["account_tag_id"], height=None, weight=None, weight_unit=None, type=t["type"])] if not has else [])
            g["update_date"] = stamp()
    return ok()


# --- growsnaps
def set_tags(g, tags, fields=("height", "weight", "weight_unit")):
    old, g["tags"] = {x["account_tag_id"]: x for x in g["tags"]}, []
    for m in tags or []:
        tid = num(m.get("account_tag_id"))
        x = dict(old.get(tid) or dict(account_tag_id=tid, height=None, weight=None, weight_unit=None,
                                       type=S["tags"].get(tid, {}).get("type")))
        x.update({f: num(m[f]) if f == "weight_unit" else str(m[f]) for f in fields if m.get(f) is not None})
        g["tags"].append(x)

FIELDS = ("type", "title", "event_date", "end_date", "weather", "gs_thumbnail", "audio", "design_categories_id",
          "photo_rotate_flg", "place", "save_flg", "age_month", "age", "name", "movie", "movie_thumbnail", "message")

def record_uploads(acc, g, q):
    # files the app still has to put in the bucket; check_files lists those not there yet
    files = [(f["photo"], "photo", f.get("device_origin_path")) for f in q.get("upload_files") or [] if f.get("photo")]
    if q.get("gs_thumbnail") and not re.match(r"https?:", q["gs_thumbnail"]):
        files.append((q.get("gs_thumbnail_device_file_path") or q["gs_thumbnail"], "gs_thumb", None))
    for name, kind, origin in files:
        S["uploads"][new_id("upload")] = dict(acc=acc["id"], account_growsnap_id=g["id"], device_path=name, device_origin_path=origin,
                                              file_path="%s/%s/%s" % (acc["s3_dir"], kind, q["gs_thumbnail"] if kind == "gs_thumb" else name))

@api("POST", "app/growsnaps/register")
def growsnap_register(q, acc):
    gid, saved = num(q.get("growsnap_list_id"), -1), lambda: sum(1 for x in visible(acc["id"]) if x.get("save_flg") == 1)
    if gid == -1:
        gid = new_id("growsnap")
        g = S["growsnaps"][gid] = dict(id=gid, acc=acc["id"], register_date=stamp(), type=1, weather="", save_flg=1,
                                       delete_flg=0, photos=[], tags=[], shared={}, parts=None, mask_change_flg=0)
    else:
        g = my_growsnap(acc, gid)
    before = saved()
    g.update({k: q[k] for k in FIELDS if q.get(k) is not None})
    if q.get("photos") is not None:
        g["photos"] = [(p, dict(g["photos"]).get(p, 0)) for p in q["photos"]]
    if q.get("tags") is not None:
        set_tags(g, q["tags"])
    g.update(parts=q.get("parts") or g["parts"], delete_flg=int(num(q.get("delete_flg"), 0) == 1), update_date=stamp())
    record_uploads(acc, g, q)
    after = saved()  # the photo / album invitations show once, at the 3rd / 10th saved growsnap
    return ok(growsnap_list_id=gid, show_modal_photo=str(before < 3 <= after).lower(), show_modal_album=str(before < 10 <= after).lower())

@api("POST", "app/growsnaps/parts_regist", auth=False)
def parts_regist(q, _):
    g = S["growsnaps"].get(num(q.get("growsnap_list_id"), -1))
    fail(g is None or g["delete_flg"], "growsnap not found")
    g.update(parts=q.get("parts") or g["parts"], gs_thumbnail=q.get("gs_thumbnail") or g.get("gs_thumbnail"), update_date=stamp())
    return ok(growsnap_list_id=g["id"])

@api("POST", "app/growsnaps/finish")
def growsnap_finish(q, acc):
    # Api.finishGrowsnap: the editor's parts (JSON text or array) and thumbnail (data URL) for a growsnap
    g, parts = my_growsnap(acc, q.get("account_growsnap_id")), q.get("parts")
    g["parts"] = json.loads(parts) if isinstance(parts, str) else parts or g["parts"]
    m = re.match(r"data:image/\w+;base64,(.*)", q.get("thumbnail") or "", re.S)
    if m:
        g["gs_thumbnail"] = "%d_%s.jpg" % (g["id"], now().strftime("%Y%m%d%H%M%S"))
        write("%s/gs_thumb/%s" % (acc["s3_dir"], g["gs_thumbnail"]), base64.b64decode(m.group(1)))
    g["update_date"] = stamp()
    cal = next((c for c in own("calendars", acc["id"]) if c.get("gs") == g["id"]), None)
    return ok(registor_account_growsnap_id=g["id"], **({"registor_calendar_event_id": cal["id"]} if cal else {}))

def field_update(*fields, tags=None):
    def f(q, acc):
        g = my_growsnap(acc, q.get("growsnap_list_id"))
        g.update({k: q.get(k) for k in fields}, update_date=stamp())
        if tags:
            set_tags(g, q.get("tags"), tags)
        return ok(growsnap_list_id=g["id"])
    return f

for _path, _f in (("weather", field_update("weather")), ("date", field_update("event_date", "end_date")),
                  ("children", field_update(tags=("type",))), ("children_height", field_update(tags=("height",))),
                  ("children_weight", field_update(tags=("weight", "weight_unit"))), ("title", field_update("title")),
                  ("place", field_update("place")), ("message", field_update("message"))):
    api("POST", "growsnaps/" + _path)(_f)

@api("POST", "app/growsnaps/count_up")
def count_up(q, acc):
    acc["count_up"] += 1
    return ok(count=acc["count_up"])

@api("POST", "app/growsnaps/delete")
def growsnap_delete_hard(q, acc):
    g = S["growsnaps"].pop(my_growsnap(acc, q.get("account_growsnap_id"))["id"])
    S["reactions"] = {k: v for k, v in S["reactions"].items() if k[0] != g["id"]}
    return ok(growsnap_list_id=g["id"])

@api("POST", "app/growsnaps/growsnap_delete")
def growsnap_delete(q, acc):
    g = my_growsnap(acc, q.get("account_growsnap_id"))
    g.update(delete_flg=1, update_date=stamp())
    return ok(growsnap_list_id=g["id"])

@api("GET", "app/growsnaps/growsnap_list", array=True)
def growsnap_list(q, acc):
    return [gs_model(g) for g in visible(acc["id"])]

@api("GET", "app/growsnaps/share_growsnap_list")
def share_growsnap_list(q, acc):
    return ok(account_growsnap_list=growsnap_list(q, acc), share_growsnap_list=[gs_model(g, acc["id"]) for g in shared_to(acc["id"])])

@api("GET", "app/growsnaps/growsnap_parts")
def growsnap_parts(q, acc):
    g = S["growsnaps"].get(num(q.get("account_growsnap_id"), -1))
    fail(g is None or g["delete_flg"] or (g["acc"] != acc["id"] and acc["id"] not in g["shared"]) or not g["parts"], "growsnap parts not found")
    return {"parts": g["parts"]}

@api("GET", "app/growsnaps/check_files", array=True)
def check_files(q, acc):
    for uid, u in list(S["uploads"].items()):
        if os.path.isfile(os.path.join(BUCKET, u["file_path"])) or u["account_growsnap_id"] not in S["growsnaps"]:
            del S["uploads"][uid]
    return [dict(pub(u), account_upload_temp_id=uid) for uid, u in S["uploads"].items() if u["acc"] == acc["id"]]

@api("GET", "app/growsnaps/weather", auth=False, array=True)
def weather(q, _):
    return [dict(name=n, icon=url("catalog/weather_%d.png" % i)) for i, (n, _c) in enumerate(WEATHER)]

@api("GET", "app/growsnaps/search_result")
def search(q, acc):
    # every keyword must occur in the growsnap's texts or its tag names
    words = [w.lower() for w in re.split(r"[\s\u3000]+", q.get("keywords") or "") if w]
    res = []
    for g in visible(acc["id"]):
        text = " ".join([str(g.get(k) or "") for k in ("title", "place", "message", "name", "weather", "event_date")] +
                        [S["tags"].get(t["account_tag_id"], {}).get("name", "") for t in g["tags"]]).lower()
        if words and all(w in text for w in words):
            res.append(g["id"])
    return ok(growsnap_ids=res)

@api("GET", "app/growsnaps/reaction_status")
def reaction_status(q, acc):
    g, out = my_growsnap(acc, q.get("account_growsnap_id")), []
    for rt in range(1, 6):
        who = [S["accounts"][k[1]]["name"] for k in S["reactions"] if k[0] == g["id"] and k[2] == rt and k[1] in S["accounts"]]
        web = S["web_reactions"].get((g["id"], rt), 0)
        if who or web:
            out.append(dict(reaction_type=rt, reaction_name_list=who, reaction_count=len(who) + web, web_reaction_count=web))
    return ok(reaction=out)

@api("GET", "app/growsnaps/share_list")
def share_list(q, acc):
    g = my_growsnap(acc, q.get("account_growsnap_id"))
    return ok(growsnap_share_account_list=[
        dict(account_share_id=l["id"], approval_flg=1, name=S["accounts"][o]["name"], delete_flg=0,
             share_flg=int(o in g["shared"]), send_flg=int(o in g["shared"]), account_list_id=acc["id"], connect_account_list_id=o,
             register_date=l["register_date"], update_date=g["shared"].get(o, l["register_date"]), delete_date=None)
        for o, l in sorted(linked(acc["id"]).items())])

@api("POST", "app/growsnaps/share")
def share(q, acc):
    g = my_growsnap(acc, q.get("account_growsnap_id"))
    ids = [num(i) for i in q.get("share_account_list_id_list") or []]
    fail(any(i not in linked(acc["id"]) for i in ids), "not a share friend", 400)
    for i in set(ids) - set(g["shared"]):
        notify(i, 3, "記録がシェアされました", "%sさんが記録をシェアしました" % acc["name"], g["id"])
    g["shared"] = {i: g["shared"].get(i, stamp()) for i in ids}
    return ok()

def shared_one(q, acc):
    g = next((g for g in shared_to(acc["id"]) if g["id"] == num(q.get("account_growsnap_id"))), None)
    fail(g is None, "growsnap not shared")
    return g

@api("GET", "app/growsnaps/share_reaction")
def share_reaction(q, acc, g=None):
    g = g or shared_one(q, acc)
    return ok(reaction=[dict(reaction_type=rt, reaction_status=(g["id"], acc["id"], rt) in S["reactions"]) for rt in range(1, 6)])

@api("POST", "app/growsnaps/share_reaction")
def share_reaction_send(q, acc):
    g = shared_one(q, acc)
    key = (g["id"], acc["id"], num(q.get("reaction_type"), 0))
    fail(not 1 <= key[2] <= 5, "reaction_type must be 1..5", 400)
    if q.get("reaction_status") and key not in S["reactions"]:
        S["reactions"][key] = stamp()
        notify(g["acc"], 4, "リアクションがありました", "%sさんがリアクションしました" % acc["name"], g["id"])
    elif not q.get("reaction_status"):
        S["reactions"].pop(key, None)
    return share_reaction(q, acc, g)

@api("POST", "app/growsnaps/photo_favorite")
def photo_favorite(q, acc):
    g = my_growsnap(acc, q.get("growsnap_list_id"))
    fail(q.get("photo") not in dict(g["photos"]), "photo not found")
    g["photos"] = [(p, num(q.get("photo_favorite_flg"), 0) if p == q["photo"] else f) for p, f in g["photos"]]
    return ok(growsnap_list_id=g["id"])

@api("GET", "app/growsnaps/stamp_list", array=True)
def stamp_list(q, acc):
    tid = num(q.get("template_id"), -1)
    return [dict(stamp_id=tid * 10 + k, kind=k, update_date=fmt(S["start"]), stamp=url("catalog/stamp_%d_%d.png" % (tid, k)),
                 thumbnail=url("catalog/stamp_%d_%d.png" % (tid, k)), origin_width=600, origin_height=600)
            for k in (1, 2) if any(t[0] == tid for t in THEMES)]


# --- home, notifications, tickets, coupons
@api("GET", "app/campaign/info")
def campaign(q, acc):
    b = S["banner"]
    off = int(not b["start"] <= now() <= b["end"])
    return ok(campaign_list_id=0 if off else b["id"], register_date=fmt(b["start"]), update_date=fmt(b["start"]), delete_date="",
              product_detail_id=1, product_option_detail_id="1", name=b["name"], amount=0, percent=b["percent"],
              start_date=fmt(b["start"]), expiration_date=fmt(b["end"]), image=url("catalog/banner.png"), location="home", delete_flg=off)

@api("GET", "app/ticket/info")
def ticket_info(q, acc):
    ts = sorted(own("tickets", acc["id"]), key=lambda t: -t["id"])
    latest = max([g["update_date"] for g in visible(acc["id"]) + shared_to(acc["id"])] or [""])
    return ok(local_push_ticket_list=[
        dict(account_ticket_id=t["id"], title=t["title"], summary=t["summary"], notification_date=iso(t["date"]),
             expire_date=iso(t["expire"])) for t in ts[:num(q.get("count"), 0) or None]],
        exists_unread_ticket=any(not t["read"] for t in ts), share_count=len(linked(acc["id"])),
        require_refresh=q.get("last_gs_update") is not None and latest > q["last_gs_update"])

@api("GET", "app/home/product_calendar")
def product_calendar(q, acc):
    o = max((o for o in own("orders", acc["id"]) if o["item"] == "calendar"), key=lambda o: o["id"], default=None)
    if o is None:
        return ok(order_list_id=-1, account_growsnap_id=-1)
    name = S["growsnaps"][o["gs"]].get("gs_thumbnail") if o["gs"] in S["growsnaps"] else None
    # ni_order_gs_thumb is the bucket folder and file the home's card fetches
    return ok(order_list_id=o["id"], account_growsnap_id=o["gs"], gs_thumbnail=file_url(acc, "gs_thumb", name),
              ni_order_gs_thumb="gs_thumb/%s" % name if name else "",
                register_date=o["date"].strftime("%Y/%m/%d"))

@api("GET", "app/notifications/local_push", array=True)
def local_push(q, acc):
    return [dict(local_push_list_id=p["id"], register_date=day(p["date"]), update_date=day(p["date"]), delete_date=None,
                 title=p["title"], summary=p["summary"], delete_flg=False) for p in S["local_push"]]

@api("GET", "app/notifications/notification_list")
def notification_list(q, acc):
    last, today = q.get("last_date") or "", day(now())
    news = [{k: v for k, v in x.items() if k != "os"} for x in S["news"]
            if x["os"] in ("all", q.get("os") or "android") and x["start_date"] <= today <= x["limit_date"]]
    return ok(news=[x for x in news if x["update_date"] > last],
                customers=[pub(c) for c in own("customers", acc["id"]) if c["update_date"] > last])

@api("GET", "settings/coupon_list/<id>", auth=False)
def coupon_list(q, _):
    return ok(album=[pub(a) for a in own("albums", num(q["<id>"]))],
                photo_print=[pub(p) for p in own("prints", num(q["<id>"]))])

def alice_state(acc):
    # result 0: may activate, 1: has a live ticket (with its expiry), 2: had one, now expired
    hist = own("tickets", acc["id"])
    live = [a["expire"] for a in hist if a["expire"] >= now()]
    return (1, fmt(max(live))) if live else (2 if hist else 0, None)

@api("GET", "app/orders/check_alice_ticket")
def check_alice(q, acc):
    result, expire = alice_state(acc)
    return ok(result=result, expire_date=expire)

@api("GET", "orders/check_shop", auth=False)
def check_shop(q, _):
    return ok(kj_tenmei=SHOPS.get(q.get("cd_tenpo")), check_flg=q.get("cd_tenpo") in SHOPS)

@api("POST", "orders/alice_ticket", auth=False)
def alice_ticket(q, _):
    aid = owner(q)
    fail(q.get("shopcode") not in SHOPS, "invalid shopcode", 400)
    S["accounts"][aid]["alice_shop"] = q["shopcode"]
    return ok()

@api("POST", "app/orders/activate_alice_ticket")
def activate_alice(q, acc):
    ym = q.get("ym_satuei") or ""
    shot = parse_day("%s-%s-%s" % (ym[:4], ym[4:6], ym[6:8]))
    res = dict.fromkeys(("registerAliceTicketFlg", "registerTicket", "registerHistory", "registerNotify"), False)
    if shot is None or q.get("cd_tenpo") not in SHOPS or not q.get("no_toiawase") or alice_state(acc)[0] == 1:
        return ok(result=dict(res, expireDate=None))
    fail(shot < acc["registered"].replace(hour=0, minute=0, second=0), "ym_satuei before app start day", 400)
    expire, tid, shop = shot + dt.timedelta(days=365, hours=23, minutes=59, seconds=59), new_id("ticket"), SHOPS[q["cd_tenpo"]]
    S["tickets"][tid] = dict(id=tid, acc=acc["id"], title="%s チケット" % shop, summary="撮影データの無料チケット", date=now(),
                             expire=expire, read=False, shop=q["cd_tenpo"], contact=q["no_toiawase"], shot=shot)
    S["albums"][tid] = dict(acc=acc["id"], album_ticket_list_id=str(tid), title="アルバム無料券", description="アルバム1冊無料",
                            contents="album", expire_date=fmt(expire))
    S["prints"][tid] = dict(acc=acc["id"], free_print_list_id=tid, title="プリント無料券", description="写真プリント10枚無料",
                            contents="photoprint")
    notify(acc["id"], 1, "チケットを登録しました", "有効期限 %s" % fmt(expire))
    acc["ticket_expire"] = fmt(expire)
    return ok(result=dict(dict.fromkeys(res, True), expireDate=fmt(expire)))

@api("POST", "app/photo/make_s3_directory")
def make_s3_directory(q, acc):
    # relative to the account's s3_dir, like the other key folders (photo, gs_thumb, ...)
    acc["print_dirs"].append("print_temp/" + uuid.uuid4().hex)
    return ok(path=acc["print_dirs"][-1])

@api("POST", "app/cart/photoprint")
def photoprint_cart(q, acc):  # the photos were put under one of the account's print folders
    fail(not q.get("photos"), "no photos", 400)
    found = [p for p in q["photos"] for d in acc["print_dirs"] if os.path.isfile(os.path.join(BUCKET, acc["s3_dir"], d, p))]
    cid = new_id("cart")
    S["carts"][cid] = dict(acc=acc["id"], photos=q["photos"], free_serialize=q.get("free_serialize"), date=now())
    return ok(cart_id=cid, uploaded=len(found))


# --- themes, web shares
@api("GET", "app/themes/auto_suggest", array=True)
def auto_suggest(q, acc):
    # themes ranked by how many of the detected object labels they are about
    labels = {w.strip().lower() for w in (q.get("objects") or "").split(",") if w.strip()}
    scored = sorted(((len(labels & set(t[2].split())), t) for t in THEMES if 1 <= num(q.get("number_of_masks"), 1) <= 4),
                    key=lambda s: (-s[0], s[1][0]))
    return [dict(ni_template_id=t[0], ni_thumb_url=url("catalog/thumb_%d.png" % t[0]), ni_title=t[1], person_lang=t[3],
                 ni_suggest_flg=s > 0) for s, t in scored[:max(num(q.get("limit"), 7), 0)]]

@api("GET", "themes/theme_list", auth=False, array=True)
def theme_list(q, _):
    used, d = {g.get("design_categories_id") for g in visible(num(q.get("account_list_id"), -1))}, fmt(S["start"])
    return [dict(theme_list_id=t[0], theme_feature_id=1, theme_category_id=1, title=t[1], description=t[2], update_date=d,
                 limit_start_date=None, limit_finish_date=None,
                 templates=[dict(template_id=t[0], favorite_flg=int(t[0] in used), template_update_date=d,
                                 thumbnail=url("catalog/thumb_%d.png" % t[0]), thumbnail_update_date=d)]) for t in THEMES]

@api("GET", "app/themes/template_parts")
def template_parts(q, acc):
    return template(num(q.get("id"), -1), num(q.get("photo_count"), 1))

def webshare_of(acc, gid):  # an expired web share is gone
    return next((w for w in own("webshares", acc["id"]) if w["gs"] == gid and w["expires"] > utc()), None)

def share_model(w):
    return dict(account_growsnap_web_id=w["id"], web_url="%s/web/webshare/%s" % (CTX.base, w["token"]),
                web_expiration_date=iso(w["expires"]), ni_reaction=web_reactions(w["gs"]), account_growsnap_id=w["gs"])

@api("POST", "app/share/register")
def webshare_register(q, acc):
    g = my_growsnap(acc, q.get("account_growsnap_id"))
    w = webshare_of(acc, g["id"])
    if w is None:
        wid = new_id("webshare")
        w = S["webshares"][wid] = dict(id=wid, acc=acc["id"], gs=g["id"], token=uuid.uuid4().hex, expires=utc() + dt.timedelta(days=30))
    return ok(url=share_model(w)["web_url"])

@api("GET", "app/share/detail", array=True)
def webshare_detail(q, acc):
    w = webshare_of(acc, my_growsnap(acc, q.get("account_growsnap_id"))["id"])
    return [share_model(w)] if w else []

@api("POST", "app/share/delete")
def webshare_delete(q, acc):
    w = webshare_of(acc, num(q.get("account_growsnap_id"), -1))
    fail(w is None, "web share not found")
    del S["webshares"][w["id"]]
    return ok(**share_model(w))


# --- text services
FONT = dict(zip("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-./:!? ", (
    "0E11131519110E", "040C040404040E", "0E11010204081F", "1F02040201110E", "02060A121F0202", "1F101E0101110E",
    "0608101E11110E", "1F010204080808", "0E11110E11110E", "0E11110F01020C", "0E11111F111111", "1E11111E11111E",
    "0E11101010110E", "1C12111111121C", "1F10101E10101F", "1F10101E101010", "0E11101711110F", "1111111F111111",
    "0E04040404040E", "0702020202120C", "11121418141211", "1010101010101F", "111B1515111111", "11111915131111",
    "0E11111111110E", "1E11111E101010", "0E11111115120D", "1E11111E141211", "0F10100E01011E", "1F040404040404",
    "1111111111110E", "11111111110A04", "1111111515150A", "11110A040A1111", "1111110A040404", "1F01020408101F",
    "0000001F000000", "00000000000C0C", "01020204080810", "000C0C000C0C00", "04040404040004", "0E110102040004",
    "00000000000000")))

def glyph_path(params):
    """The text as filled squares of a 5x7 font (other characters as an outlined box), in the opcode
    stream Text.prepare reads: 1 move x y, 2 line x y, 0 close; big-endian floats."""
    px, w, out = float(params.get("s") or 24) / 7.0, float(params.get("w") or 0), bytearray()

    def rect(x, y, a, b, ccw=False):
        pts = [(x, y + b), (x + a, y + b), (x + a, y)] if ccw else [(x + a, y), (x + a, y + b), (x, y + b)]
        out.extend(struct.pack(">bff", 1, x, y) + b"".join(struct.pack(">bff", 2, *p) for p in pts) + b"\0")
    for li, line in enumerate((params.get("t") or "").split("\n")):
        width = len(line) * 6 * px
        x0 = {"c": (w - width) / 2, "r": w - width}.get((params.get("a") or "l")[:1], 0.0) if w else 0.0
        for ci, ch in enumerate(line):
            x, y, rows = x0 + ci * 6 * px, li * 9 * px, FONT.get(ch.upper())
            if rows is None:
                rect(x, y, 5 * px, 7 * px)
                rect(x + px, y + px, 3 * px, 5 * px, True)
            for r in range(7 if rows else 0):
                for m in re.finditer("1+", format(int(rows[2 * r:2 * r + 2], 16), "05b")):
                    rect(x + m.start() * px, y + r * px, (m.end() - m.start()) * px, px)
    return bytes(out)

KANA = {}
for _k, _r in (("あいうえお", "a i u e o"), ("かきくけこ", "ka ki ku ke ko"), ("さしすせそ", "sa shi su se so"),
               ("たちつてと", "ta chi tsu te to"), ("なにぬねの", "na ni nu ne no"), ("はひふへほ", "ha hi fu he ho"),
               ("まみむめも", "ma mi mu me mo"), ("やゆよ", "ya yu yo"), ("らりるれろ", "ra ri ru re ro"), ("わゐゑをん", "wa i e o n"),
               ("がぎぐげご", "ga gi gu ge go"), ("ざじずぜぞ", "za ji zu ze zo"), ("だぢづでど", "da ji zu de do"),
               ("ばびぶべぼ", "ba bi bu be bo"), ("ぱぴぷぺぽ", "pa pi pu pe po"), ("ぁぃぅぇぉゔ", "a i u e o vu")):
    KANA.update(zip(_k, _r.split()))

def romaji(text):
    """Hepburn letters for hiragana/katakana (ASCII letters kept, other characters dropped), one
    capitalised word per space-separated part, joined without spaces: the name fields take [A-Za-z]."""
    s = "".join(chr(ord(c) - 0x60) if "ァ" <= c <= "ヶ" else c for c in text) + " "
    words, out, i = [], "", 0
    while i < len(s) - 1:
        c, nxt = s[i], s[i + 1]
        if c in KANA:
            r = KANA[c]
            if nxt in "ゃゅょ" and len(r) > 1 and r.endswith("i"):
                r, i = (r[:-1] if r[:-1] in ("sh", "ch", "j") else r[:-1] + "y") + "auo"["ゃゅょ".index(nxt)], i + 1
            out += r
        elif c == "っ" and nxt in KANA:
            out += "t" if KANA[nxt].startswith("ch") else KANA[nxt][0]
        elif c.isascii() and c.isalpha():
            out += c.lower()
        elif c in " \u3000":
            words, out = words + [out], ""
        i += 1
    return "".join(re.sub(r"n(?=[bmp])", "m", w).capitalize() for w in words + [out] if w)


# --- WebView pages: the growsnap:// links are what the app's WebViewClients react to
def page(title, *body):
    return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body>%s</body></html>" % (
        html.escape(title), "".join(body))

def a(href, text):
    return "<p><a href='%s'>%s</a></p>" % (html.escape(href, True), html.escape(str(text)))

def app(host, text=None, **params):
    return a("growsnap://%s%s" % (host, "?" + qs(params) if params else ""), text or host)

def qs(d):
    return "&".join("%s=%s" % (k, quote(str(v))) for k, v in d.items())

def web(path, q):
    name, sub = ([p for p in path.split("/") if p][1:] + ["", ""])[:2]
    if name in ("static", "activate"):
        fail(sub not in STATIC, "page not found")
        return page(STATIC[sub], "<h1>%s</h1>" % STATIC[sub], app("backphselect"))
    if name == "gsshare":  # target of R.string.makeShareTempUrl
        return page("share", app("gsshare", temp_id=q.get("temp_id", "")))
    if name == "webshare":
        w = next((w for w in S["webshares"].values() if w["token"] == sub and w["expires"] > utc()), None)
        g = S["growsnaps"].get(w["gs"]) if w else None
        fail(g is None or g["delete_flg"], "web share not found")
        rt = num(q.get("reaction"), 0)
        if 1 <= rt <= 5:  # a visitor's reaction
            S["web_reactions"][(g["id"], rt)] = S["web_reactions"].get((g["id"], rt), 0) + 1
        m = gs_model(g)
        return page(m["title"] or "growsnap", "<img src='%s'><p>%s</p>" % (html.escape(file_url(S["accounts"][g["acc"]], "gs_thumb", g.get("gs_thumbnail")) or ""), html.escape(m["message"] or "")),
                    *[a("?reaction=%d" % r, "reaction %d" % r) for r in range(1, 6)])
    aid = num(q.get("accountListId"), -1)
    acc = S["accounts"].get(aid)
    if acc is None or q.get("hash") != md5(str(aid) + acc["cognito"]):
        return page("error", app("webview-error"))
    here = lambda p, **kw: a("%s/web/%s?%s" % (CTX.base, p, qs(dict(accountListId=aid, hash=q["hash"], **kw))), p + qs(kw))
    if name == "theme":
        ts = [t for t in THEMES if (q.get("keyword") or "").lower() in " ".join([t[1], t[2]] + [s[2] for s in SEASONS if s[3] == t[0]]).lower()]
        return page("theme", *[app("gsedit", t[1], theme_list_id=t[0], path=url("catalog/thumb_%d.png" % t[0]), theme_name=t[1],
                                   person_lang=t[3], target_date="", type=1) for t in (ts[::-1] if sub == "news" else ts)],
                    app("backphselect"), app("backhome"))
    if name == "order":
        return order_page(sub, q, aid, here)
    if name == "mypage":
        return mypage(sub, q, aid, acc, here)
    raise Err(404, "page not found")

def order_page(sub, q, aid, here):
    item = q.get("item") or ("calendar" if sub == "calendar" else "")
    if sub == "commit":
        g = S["growsnaps"].get(num(q.get("gs"), -1))
        if item not in PRICES or (item != "photoprint" and (g is None or g["acc"] != aid)):
            return page("order error", app("webview-error"))
        oid = new_id("order")
        S["orders"][oid] = dict(id=oid, acc=aid, item=item, gs=g["id"] if g else 0, amount=PRICES[item], date=now())
        return page("order/commit", app("purchase", orderid=oid, type=item, amount=PRICES[item]),
                    app("appsflyer-event", eventname="order_" + item), app("backhome"), app("gohistory"))
    if sub in ("history", "calendar_history", "reorder"):
        return page("orders", *["<p>#%d %s %d yen %s</p>" % (o["id"], o["item"], o["amount"], fmt(o["date"])) +
                                app("reorder", order_id=o["id"], repage="item?item=%s&defaultGrowsnapId=%d" % (o["item"], o["gs"])) for o in own("orders", aid)
                                if sub != "calendar_history" or o["item"] == "calendar"],
                    app("cancelordercalendar"), app("backmypage"), app("backphselect"))
    if sub == "delivery":
        return page("delivery", "<p>%s</p>" % " ".join(PREFS), app("backmypage"), app("webview-error"))
    gid = q.get("defaultGrowsnapId")
    return page("order", *[here("order/commit", item=i, gs=g["id"]) for i in ([item] if item in PRICES else PRICES) if i != "photoprint"
                           for g in visible(aid) if gid in (None, "0", str(g["id"]))],
                app("photoprintselect", repage="photoprint", limit=5), app("backcalendar"), app("gstop"), app("gohistory"), app("backphselect"))

def mypage(sub, q, aid, acc, here):
    t = S["tags"].get(num(q.get("delete"), -1))
    if sub == "tag" and t and t["account_list_id"] == aid and not t["user_flg"]:
        delete_tag(t)
        return page("deleted", app("tagdelete", id=t["account_tag_id"]))
    if sub in ("family", "tag"):  # family = person tags (type 1), tag = type 2
        return page(sub, *[app(sub + "edit", t["name"], id=t["account_tag_id"]) + app(sub + "gsselect", id=t["account_tag_id"]) +
                           ("" if t["user_flg"] else here("mypage/tag", delete=t["account_tag_id"]))
                           for t in live_tags(aid) if t["type"] == (1 if sub == "family" else 2)], app(sub + "edit", id=-1), app("backphselect"))
    if sub == "share":
        return page("share", *["<p>%s</p>" % html.escape(S["accounts"][o]["name"]) for o in linked(aid)], share_link(acc), app("backphselect"))
    if sub == "mail":
        return page("mail", "<p>%s</p>" % html.escape(acc["email"]), app("emailchange"))
    body, st = [], acc["settings"]
    for t in own("tickets", aid):  # shown here = read
        body.append(app("ticketread", "%s (- %s)" % (t["title"], fmt(t["expire"])), id=t["id"]))
        t["read"] = True
    return page("mypage", "<p>%s (%s)</p>" % (html.escape(acc["name"]), html.escape(acc["email"])), app("useredit"),
                here("mypage/family"), here("mypage/tag"), here("mypage/share"), here("order/history"),
                app("notificationchange", user=onoff(st["notification_customer_flg"]), news=onoff(st["notification_news_flg"])),
                app("gotonotification"), app("emailchange"), app("visitalice"), share_link(acc), *body, app("logout"),
                app("withdrawal"), app("appsflyer-event", eventname="view"), app("mypageclose"), app("backhome"))

def onoff(flag):  # the my page passes each push flag as "ON" or "OFF"
    return "ON" if flag else "OFF"

def share_link(acc):
    t = max(((k, v) for k, v in S["temps"].items() if v["acc"] == acc["id"] and v["expires"] > utc()),
            key=lambda kv: kv[1]["expires"], default=None)
    return app("gssharewindow", **(dict(temp_url=t[0], expiration_date=t[1]["expires"].strftime("%m/%d %H:%M")) if t else {}))


# ---------------------------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data if self.command != "HEAD" else b"")

    def handle_any(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        CTX.base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        u = urlsplit(self.path)
        path, q = unquote(u.path), {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        segs, array = [s for s in path.split("/") if s], False
        try:
            with LOCK:
                if segs[:1] == ["bucket"]:
                    return self.bucket("/".join(segs[1:]), raw)
                if segs[:1] == ["text"]:
                    if "multipart/form-data" in (self.headers.get("Content-Type") or ""):
                        q.update({k: v.decode() for k, v in form_parts(raw, self.headers["Content-Type"]).items()})
                    else:
                        q.update({k: v[-1] for k, v in parse_qs(raw.decode(), keep_blank_values=True).items()})
                    if segs[1:] == ["gs"]:
                        return self.send(200, glyph_path(q), "application/octet-stream")
                    if segs[1:] == ["roman"]:
                        return self.send(200, romaji(q.get("name", "")), "text/plain; charset=utf-8")
                if segs == ["report"]:
                    return self.report(raw)
                if segs == ["clock"]:
                    CLOCK[0] = dt.timedelta(days=num(q.get("days"), 0))
                    return self.send(200, ok(now=stamp()))
                if segs[:1] == ["web"]:
                    return self.send(200, web(path, q), "text/html; charset=utf-8")
                if segs[-2:] == ["addresses", "prefectures"]:
                    return self.send(200, dict(prefectures=PREFS))
                rest = segs[2:] if segs[1:2] == ["api"] else []
                entry = API.get((self.command, "/".join(rest)))
                if entry is None and len(rest) > 1:  # a trailing path id
                    entry, q["<id>"] = API.get((self.command, "/".join(rest[:-1] + ["<id>"]))), rest[-1]
                if entry is None:
                    raise Err(404, "no such endpoint: %s %s" % (self.command, path))
                f, auth, array = entry
                try:
                    q.update(json.loads(raw) if self.command == "POST" and raw.strip() else {})
                except ValueError:
                    raise Err(400, "body is not JSON")
                self.send(200, f(q, account(q) if auth else None))
        except Err as e:
            self.send(401 if e.status == 600 and array else e.http, dict(code=str(e.status), status=e.status, message=e.message))
        except Exception as e:  # a fault answers 500, which the app treats as a server error
            self.send(500, dict(code="500", status=500, message="%s: %s" % (type(e).__name__, e)))

    def bucket(self, key, raw):
        path = os.path.realpath(os.path.join(BUCKET, key))
        fail(not key or not path.startswith(os.path.realpath(BUCKET) + os.sep), "bad key", 400)
        if self.command == "PUT":
            write(key, raw)
            return self.send(200, dict(code="200", key=key))
        fail(not os.path.isfile(path), "NoSuchKey")
        with open(path, "rb") as fh:
            self.send(200, fh.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")

    def report(self, raw):
        form = form_parts(raw, self.headers.get("Content-Type") or "")
        fail(form.get("token", b"").decode() != REPORT_TOKEN, "invalid_auth", 401)
        fail("file" not in form, "no_file_data", 400)
        key = "reports/%s/%s.txt" % (os.path.basename(form.get("channels", b"").decode()) or "general", uuid.uuid4().hex)
        write(key, form["file"])
        return self.send(200, dict(ok=True, file=key))

    do_GET = do_POST = do_PUT = do_HEAD = handle_any

    def log_message(self, fmt_, *args):
        sys.stderr.write("[server] %s\n" % (fmt_ % args))


def main():
    global BUCKET, REPORT_TOKEN
    ap = argparse.ArgumentParser(description="Stand-in for the Growsnap backend")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--bucket", default=None, help="bucket folder (default: a new temp dir)")
    ap.add_argument("--report-token", default="growsnap-local-report", help="the crash-log upload's token (R.string.errorReportToken)")
    args = ap.parse_args()
    REPORT_TOKEN = args.report_token
    BUCKET = os.path.abspath(args.bucket or tempfile.mkdtemp(prefix="growsnap-bucket-"))
    os.makedirs(BUCKET, exist_ok=True)
    CTX.base = "http://127.0.0.1:%d" % args.port
    seed()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("growsnap server on http://127.0.0.1:%d/ bucket %s" % (server.server_port, BUCKET), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
