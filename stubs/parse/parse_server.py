#!/usr/bin/env python3
"""Stands in for Parse's hosted backend (closed) for the Parse Android SDK 1.13.0 the app uses.

It answers, under /parse/, the REST calls the SDK makes here, from what it has been sent and kept in
memory: objects such as the installation (POST classes/<class>, PUT and GET classes/<class>/<id>),
the config (GET config; PUT config, as Parse Server takes it, is how a config gets here) and
analytics events such as AppOpened (POST events/<name>; GET lists those kept).

Start: python3 stubs/parse/parse_server.py [port]   (listens on 127.0.0.1, port 8391 by default,
the parseServer string resource of the app)
"""
import json
import sys
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

objects = {}  # class name -> {objectId: fields}
config = {}
events = {}  # event name -> [bodies]


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f")[:-3] + "Z"


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_call(self, method):
        path = self.path.split("?")[0].strip("/").split("/")
        if path[0] != "parse" or len(path) < 2:
            return self.answer(404, {"code": 100, "error": "unknown path"})
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return self.answer(400, {"code": 107, "error": "invalid JSON"})
        route, rest = path[1], path[2:]
        if route == "classes" and len(rest) == 1 and method == "POST":
            stamp = now()
            object_id = uuid.uuid4().hex[:10]
            objects.setdefault(rest[0], {})[object_id] = dict(
                body, objectId=object_id, createdAt=stamp, updatedAt=stamp)
            return self.answer(201, {"objectId": object_id, "createdAt": stamp})
        if route == "classes" and len(rest) == 2 and method in ("PUT", "GET"):
            stored = objects.get(rest[0], {}).get(rest[1])
            if stored is None:
                return self.answer(404, {"code": 101, "error": "object not found"})
            if method == "GET":
                return self.answer(200, stored)
            stored.update(body, updatedAt=now())
            return self.answer(200, {"updatedAt": stored["updatedAt"]})
        if route == "config" and not rest and method == "GET":
            return self.answer(200, {"params": config})
        if route == "config" and not rest and method == "PUT":
            config.update(body.get("params", {}))
            return self.answer(200, {"result": True})
        if route == "events" and len(rest) == 1 and method == "POST":
            events.setdefault(rest[0], []).append(body)
            return self.answer(200, {})
        if route == "events" and len(rest) == 1 and method == "GET":
            return self.answer(200, {"results": events.get(rest[0], [])})
        return self.answer(404, {"code": 100, "error": "unknown call"})

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PUT(self):
        self.handle_call("PUT")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8391
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
