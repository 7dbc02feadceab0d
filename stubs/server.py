#!/usr/bin/env python3
"""Stand-in for the Google News RSS feed and Twitter's API 1.1 (its sign-in neither rebuilt nor checked).
python3 stubs/server.py [PORT [DATA]] prints its port (0: a free one) and serves DATA (stubs/data) on
127.0.0.1: /news is news.rss, its 127.0.0.1:PORT links pointed here; statuses/user_timeline.json the
?screen_name= user's tweets in tweets.json, newest first, or 404; any other path that file."""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = Path(sys.argv[2] if len(sys.argv) > 2 else Path(__file__).parent / 'data')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/news':
            body = (DATA / 'news.rss').read_bytes().replace(b'127.0.0.1:PORT', b'127.0.0.1:%d' % self.server.server_port)
        elif url.path == '/1.1/statuses/user_timeline.json':
            name = parse_qs(url.query).get('screen_name', [''])[0].lstrip('@').lower()
            tweets = [t for t in json.loads((DATA / 'tweets.json').read_bytes()) if t['user']['screen_name'].lower() == name]
            body = tweets and json.dumps(sorted(tweets, key=lambda t: -t['id'])).encode()
        else:
            file = DATA / url.path.lstrip('/')
            body = file.is_file() and file.read_bytes()
        if not body:
            return self.send_error(404)
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
print(server.server_port, flush=True)
server.serve_forever()
