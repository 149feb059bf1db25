#!/usr/bin/env python3
"""Stand-in for the Gartelin ad server (the real one can't be had here).

Usage: python3 stubs/adserver.py PORT

POST /bidRequest/hk answers the SDK's bid request with one bid computed from it:
the request's id, the imp's id, tag id and size; a banner with a creative URL for
adviewtype 5, native assets (title, description, picture) for adviewtype 10; and
impression and click tracking URLs that point back here and carry the __APP__ macro.
GET /creative.png serves a small placeholder PNG, GET /landing a small page, and
GET /track/imp and /track/click print one line for each hit.
"""
import json
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlencode


def placeholder_png(width, height):
    """A solid orange rectangle."""
    row = b'\x00' + b'\xf0\x8c\x1e' * width
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height))
            + chunk(b'IEND', b''))


CREATIVE = placeholder_png(40, 60)
LANDING = b'<html><head><title>Landing</title></head><body><h1>Ad landing page</h1></body></html>'


def make_bid(base, request):
    imp = request['imp'][0]
    slot = imp.get('banner') or imp.get('native') or {}
    w, h = slot.get('w', 0), slot.get('h', 0)
    query = urlencode({'req': request['id'], 'imp': imp['id'], 'tag': imp['tagid']})
    bid = {
        'impid': imp['id'],
        'price': 1.5,
        'w': w,
        'h': h,
        'crid': 'cr-' + imp['tagid'],
        'clickthrough': [base + '/landing?' + query],
        'imptrackers': [base + '/track/imp?app=__APP__&' + query],
        'clicktrackers': [base + '/track/click?app=__APP__&' + query],
    }
    creative = base + '/creative.png?' + query
    if imp.get('adviewtype') == 5:
        bid['banner'] = {'w': w, 'h': h, 'curl': [creative]}
    elif imp.get('adviewtype') == 10:
        bid['native'] = {'w': w, 'h': h, 'style': slot.get('style', 0), 'assets': [
            {'text': {'value': 'Title of ' + imp['tagid']}},
            {'text': {'value': 'Description of ' + imp['tagid'] + ', %dx%d' % (w, h)}},
            {'pic': {'url': [creative]}},
        ]}
    return bid


class Handler(BaseHTTPRequestHandler):
    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if not self.path.startswith('/bidRequest/hk'):
            return self.send(404, 'text/plain', b'not found')
        request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        base = 'http://' + self.headers['Host']
        answer = {'Code': 0, 'id': request['id'], 'bidid': 'bid-' + request['id'],
                  'seatbid': [{'bids': [make_bid(base, request)]}]}
        self.send(200, 'application/json', json.dumps(answer).encode())

    def do_GET(self):
        if self.path.startswith('/creative.png'):
            self.send(200, 'image/png', CREATIVE)
        elif self.path.startswith('/landing'):
            self.send(200, 'text/html', LANDING)
        elif self.path.startswith('/track/'):
            kind = 'impression' if self.path.startswith('/track/imp') else 'click'
            print('%s hit: %s' % (kind, self.path), flush=True)
            self.send(200, 'application/json', b'{}')
        else:
            self.send(404, 'text/plain', b'not found')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('ad server stand-in on port %d' % server.server_address[1], flush=True)
    server.serve_forever()
