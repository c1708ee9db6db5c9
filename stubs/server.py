#!/usr/bin/env python3
# A plain stand-in for the Texas Hold'em game server (not a rebuild of the real one): it answers the
# J2ME client's HTTP requests (log-in, photos, sign-up, bank, rating, leaderboards, levels, tables,
# player search) from state held in memory, so the client can be run and tested locally.
# Start: python3 stubs/server.py [--port 8099] [--key holdem-stand-in] [--seed 7]
# Replies are DataNode bytes: header 0x00, nodes (leaf = type 1..127, value, 0x00; branch = type
# 128..255, children, 0x00), a final 0x00, then optional raw image bytes.
import argparse, binascii, hashlib, random, secrets, signal, struct, sys, threading, time, zlib
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# (name, small blind, big blind, buy-in) per level id; the rank names follow the same table.
LEVELS = [("Fish", 5, 10, 1000), ("Rookie", 25, 50, 5000), ("Rounder", 50, 100, 10000),
          ("Pro", 100, 200, 20000), ("High-Roller", 200, 400, 40000), ("Legend", 500, 1000, 100000)]
GAME_TYPES = 3            # 0 table play, 1 head-to-head, 2 tournament
TABLES_PER_LEVEL = 3
START_BANK = 5000
PERIODS = [None, 86400, 7 * 86400, 30 * 86400]   # time=0..3: all, 24 h, week, month
NAME_PARTS = (["Ace", "Lucky", "River", "Bluff", "Chip", "Flop", "Turn", "Shark", "Pocket", "Kicker",
               "Dealer", "Allin", "Nuts", "Muck", "Split"],
              ["Sam", "Max", "Joe", "Kim", "Lou", "Ray", "Dee", "Bo", "Vic", "Zed", "Ann", "Gus"])


class Err(Exception):
    """A request the server refuses; the message goes back as leaf 2 with status 1."""


def seats_for(game_type):
    return 2 if game_type == 1 else 6


class State:
    """Everything the server holds: accounts, sessions, ratings, scores, tables and their players.
    Shared by the HTTP handler (and by the UDP table part to come); use `with STATE.lock`."""

    def __init__(self, key, port, seed):
        self.key, self.port, self.host = key, port, "127.0.0.1"
        self.lock = threading.RLock()
        self.accounts = {}        # lower-case name -> dict(name, id, email, phone, bank, photo)
        self.sessions = {}        # session id -> dict(user=lower-case name or None, created)
        self.ratings = []         # (time, user or None, rating)
        self.scores = []          # (name, board 0 table / 1 head-to-head, time, amount)
        self.tables = {}          # (game type, level) -> [dict(id, type, level, seats, players)]
        self.bots = []            # names of the computer players
        self.next_user_id = 1
        rng, now, table_id = random.Random(seed), time.time(), 1
        for gt in range(GAME_TYPES):
            for lv in range(len(LEVELS)):
                lst = self.tables[(gt, lv)] = []
                for _ in range(TABLES_PER_LEVEL):
                    n = seats_for(gt)
                    bots = [self.new_bot_name(rng) for _ in range(rng.randint(0 if n == 2 else 1, n - 1))]
                    lst.append(dict(id=table_id, type=gt, level=lv, seats=n, players=bots))
                    table_id += 1
                    for b in bots:       # a few past results per computer player
                        buy_in = LEVELS[lv][3]
                        for _ in range(rng.randint(1, 5)):
                            board = 1 if gt == 1 or rng.random() < 0.2 else 0
                            amount = rng.randint(-buy_in // 2, buy_in * 2) // 10 * 10
                            self.scores.append((b, board, now - rng.uniform(0, 60 * 86400), amount))

    def new_bot_name(self, rng):
        while True:
            name = rng.choice(NAME_PARTS[0]) + rng.choice(NAME_PARTS[1]) + str(rng.randint(1, 99))
            if not self.name_taken(name):
                self.bots.append(name)
                return name

    def name_taken(self, name):
        return name.lower() in self.accounts or name.lower() in (b.lower() for b in self.bots)

    def winnings(self, name, board=None, since=None):
        return sum(a for n, b, t, a in self.scores
                   if n == name and (board is None or b == board) and (since is None or t >= since))

    def rank_of(self, account):
        if account is None:
            return "Guest"
        won = self.winnings(account["name"])
        reached = [lv[0] for lv in LEVELS if lv[3] <= won]
        return reached[-1] if reached else LEVELS[0][0]

    def record_score(self, name, board, amount):
        self.scores.append((name, board, time.time(), amount))

    def session(self, q):
        s = self.sessions.get(q.get("sessionid", [""])[0])
        if s is None:
            raise Err("Unknown session.")
        return s

    def account(self, s, required=False):
        a = self.accounts.get(s["user"]) if s["user"] else None
        if a is None and required:
            raise Err("Guest players have no online account. Please sign up first.")
        return a

    def decode_token(self, token):
        """Reverses TokenSigner.createToken: base64 -> hex -> XOR with the key -> 'userName|yyyyMMddHHmmss'."""
        try:
            raw = binascii.unhexlify(binascii.a2b_base64(token.encode("latin-1")))
        except (binascii.Error, ValueError):
            raise Err("Invalid log-in token.")
        k = self.key.encode("latin-1")
        text = bytes(c ^ k[i % len(k)] for i, c in enumerate(raw)).decode("latin-1")
        name, bar, stamp = text.rpartition("|")
        if not bar or len(stamp) != 14 or not stamp.isdigit():
            raise Err("Invalid log-in token.")
        return name


STATE = None   # the one State, made in main()


def png(size, rgb):
    """A size x size PNG filled with one colour (8-bit RGB, no interlace)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def photo_of(account, size):
    h = hashlib.md5(("%d-%d" % (account["id"], account["photo"])).encode()).digest()
    return png(40 if size == 1 else 18, h[:3])


def stamp_of(account):
    return "p%d-%d" % (account["id"], account["photo"]) if account else ""


def encode(nodes):
    """nodes: list of (type, value) leaves and (type, [children]) branches -> DataNode bytes."""
    out = bytearray()
    for kind, value in nodes:
        out.append(kind)
        if isinstance(value, list):
            out += encode(value)
        else:
            out += str(value).encode("latin-1", "replace").replace(b"\0", b"")
        out.append(0)
    return bytes(out)


def int_arg(q, name, lo, hi):
    try:
        v = int(q.get(name, [""])[0].strip())
    except ValueError:
        v = None
    if v is None or not lo <= v <= hi:
        raise Err("Bad value for '%s': must be %d-%d." % (name, lo, hi))
    return v


# ---- request handlers: each takes (state, query dict) and returns (nodes, tail bytes) ----

def op_login(st, q):
    name = st.decode_token(q.get("token", [""])[0])
    sid = secrets.token_hex(8)
    acc = st.accounts.get(name.lower()) if name else None
    st.sessions[sid] = dict(user=acc["name"].lower() if acc else None, created=time.time())
    return [(3, sid), (5, st.rank_of(acc)), (9, acc["id"] if acc else 0), (10, stamp_of(acc)),
            (11, acc["name"] if acc else ""), (14, acc["bank"] if acc else 0)], b""


def op_photos(st, q):
    st.session(q)
    size = int_arg(q, "size", 0, 1)
    ids = []
    for x in ",".join(q.get("users", [])).split(","):
        if x.strip().isdigit() and int(x) not in ids:
            ids.append(int(x))
    by_id = {a["id"]: a for a in st.accounts.values()}
    images = [(i, photo_of(by_id[i], size)) for i in ids if i in by_id]
    return [(4, len(images))] + [(128, [(1, i), (10, len(p))]) for i, p in images], b"".join(p for _, p in images)


def op_create_user(st, q):
    s = st.session(q)
    if st.account(s):
        raise Err("This session already has an account.")
    name = urllib.parse.unquote(q.get("username", [""])[0], encoding="latin-1")
    phone = q.get("phone", [None])[0]
    if not 5 <= len(name) <= 14:
        raise Err("The username must be 5-14 characters.")
    if st.name_taken(name):
        raise Err("The username '%s' is already taken." % name)
    if phone is not None and not (len(phone) == 10 and phone.isdigit()):
        raise Err("The phone number must be 10 digits.")
    acc = dict(name=name, id=st.next_user_id, email=name + "@example.com", phone=phone, bank=START_BANK, photo=1)
    st.next_user_id += 1
    st.accounts[name.lower()] = acc
    s["user"] = name.lower()
    return [(3, name), (7, acc["email"]), (128, [(3, acc["bank"])])], b""


def op_reset_bank(st, q):
    acc = st.account(st.session(q), required=True)
    acc["bank"] = START_BANK
    return [(3, acc["bank"])], b""


def op_rate_game(st, q):
    s = st.session(q)
    st.ratings.append((time.time(), s["user"], int_arg(q, "rating", 1, 10)))
    return [], b""


def op_get_leaderboard(st, q):
    st.session(q)
    board, period = int_arg(q, "leaderboard", 0, 1), PERIODS[int_arg(q, "time", 0, 3)]
    since = time.time() - period if period else None
    played = {n for n, b, t, a in st.scores if b == board and (since is None or t >= since)}
    names = [n for n in [a["name"] for a in st.accounts.values()] + st.bots if n in played]
    rows = sorted(((st.winnings(n, board, since), n) for n in names), key=lambda r: (-r[0], r[1].lower()))[:10]
    return [(131, [(5, len(rows))] + [(128, [(1, n), (3, w)]) for w, n in rows])], b""


def op_get_level_list(st, q):
    acc = st.account(st.session(q), required=True)
    gt = int_arg(q, "gametype", 0, GAME_TYPES - 1)
    lowest = min(lv[3] for lv in LEVELS)
    raised = acc["bank"] < lowest
    if raised:
        acc["bank"] = lowest
    return [(3, "1" if raised else "0"), (5, acc["bank"]), (4, len(LEVELS))] + [
        (128, [(1, i), (2, lv[0]), (3, lv[3]), (4, lv[2]), (5, seats_for(gt))]) for i, lv in enumerate(LEVELS)], b""


def op_get_table_list(st, q):
    st.session(q)
    tables = st.tables[(int_arg(q, "gametype", 0, GAME_TYPES - 1), int_arg(q, "level", 0, len(LEVELS) - 1))]
    return [(3, len(tables))] + [(128, [(1, n), (3, st.host), (4, str(st.port)), (5, t["seats"]),
                                        (6, len(t["players"])), (8, t["id"])]) for n, t in enumerate(tables)], b""


def op_find_player(st, q):
    st.session(q)
    name = urllib.parse.unquote(q.get("username", [""])[0], encoding="latin-1")
    for tables in st.tables.values():
        for n, t in enumerate(tables):
            if name.lower() in (p.lower() for p in t["players"]):
                return [(128, [(1, t["level"]), (3, st.host), (4, str(st.port)), (5, len(t["players"])),
                               (6, t["seats"]), (7, LEVELS[t["level"]][3]), (8, n),
                               (9, t["id"]), (10, t["type"])])], b""
    raise Err("Player '%s' was not found." % name)


OPS = {name[3:]: fn for name, fn in globals().items() if name.startswith("op_")}


def parse_query(text):
    """Lenient: no '+' -> space, no %-decoding (callers decode where the client encodes), 'k[]' == 'k'."""
    q = {}
    for part in text.split("&"):
        if part:
            k, _, v = part.partition("=")
            k = k.strip().lower().replace("%5b%5d", "").replace("[]", "")
            q.setdefault(k, []).append(v)
    return q


def handle(path):
    """One request path (with its query) -> reply bytes."""
    route, _, query = path.partition("?")
    segments = [s for s in route.split("/") if s]
    op, q = (segments[-1].lower() if segments else ""), parse_query(query)
    with STATE.lock:
        try:
            if op not in OPS:
                raise Err("Unknown request.")
            nodes, tail = OPS[op](STATE, q)
            nodes = [(1, "0")] + nodes
        except Err as e:
            nodes, tail = [(1, "1"), (2, str(e))], b""
    return b"PH\0" + encode(nodes) + b"\0" + tail


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # A raw space in a query value (the client does not encode) would split the request line.
        words = self.raw_requestline.rstrip(b"\r\n").split(b" ")
        if len(words) > 3 and words[-1].startswith(b"HTTP/"):
            self.raw_requestline = b" ".join([words[0], b"%20".join(words[1:-1]), words[-1]]) + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        body = handle(self.path)
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    global STATE
    ap = argparse.ArgumentParser(description="Stand-in game server for the J2ME Texas Hold'em client.")
    ap.add_argument("--port", type=int, default=8099)
    ap.add_argument("--key", default="holdem-stand-in", help="the MIDlet property Server-Key")
    ap.add_argument("--seed", type=int, default=7, help="seed for the computer players and their scores")
    args = ap.parse_args()
    STATE = State(args.key, args.port, args.seed)
    try:
        httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    except OSError as e:
        sys.exit("stand-in server: cannot listen on 127.0.0.1:%d: %s" % (args.port, e))
    httpd.daemon_threads = True
    # (the UDP table part will bind ("127.0.0.1", args.port) here and run in its own thread)

    def stop(signum, frame):
        raise KeyboardInterrupt
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)     # also when started in the background (SIGINT ignored there)
    print("stand-in server listening on http://127.0.0.1:%d/" % args.port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()
        print("stand-in server stopped", flush=True)


if __name__ == "__main__":
    main()
