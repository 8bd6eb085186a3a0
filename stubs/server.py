#!/usr/bin/env python3
"""Stand-in for the two servers Scout talks to, on one local port (standard library only).

- OpenAlex, as the discovery engine's transport asks it: GET /works?filter=doi:<doi> gives the
  work id of a DOI, GET /works?filter=cites:<id> the works that cite it. The answers come from a
  works file: a JSON list of works, each with "doi", "title", "authors", "publication_date",
  "venue" and "references" (the DOIs it cites).
- The update server: GET /api/app-update answers with the manifest file as it stands.

Both files are read again on every request, so a try can edit them while the server runs.
Usage: python3 stubs/server.py --port 8765 --works stubs/works.json --manifest stubs/app-update.json
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def load(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def work_ids(works):
    """Every DOI the works file knows, its own or cited, gets a stable OpenAlex-style id."""
    dois = sorted({w["doi"].lower() for w in works} | {r.lower() for w in works for r in w.get("references", [])})
    return {doi: "https://openalex.org/W%d" % (n + 1) for n, doi in enumerate(dois)}


def openalex_work(work, ids):
    return {
        "id": ids[work["doi"].lower()],
        "doi": "https://doi.org/" + work["doi"],
        "title": work["title"],
        "publication_date": work.get("publication_date"),
        "authorships": [{"author": {"display_name": a}} for a in work.get("authors", [])],
        "primary_location": {"source": {"display_name": work["venue"]}} if work.get("venue") else None,
    }


def answer_works(query, works):
    ids = work_ids(works)
    kind, _, value = query.get("filter", [""])[0].partition(":")
    if kind == "doi":
        found = ids.get(value.lower())
        return [{"id": found}] if found else []
    if kind == "cites":
        cited = {doi for doi, id in ids.items() if id.rsplit("/", 1)[-1] == value.rsplit("/", 1)[-1]}
        return [openalex_work(w, ids) for w in works if cited & {r.lower() for r in w.get("references", [])}]
    return None


def handler(works_path, manifest_path):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            if url.path == "/api/app-update":
                with open(manifest_path, "rb") as f:
                    self.send(200, f.read())
            elif url.path == "/works":
                results = answer_works(parse_qs(url.query), load(works_path))
                if results is None:
                    self.send(400, b'{"error": "unsupported filter"}')
                else:
                    body = {"meta": {"count": len(results)}, "results": results}
                    self.send(200, json.dumps(body).encode("utf-8"))
            else:
                self.send(404, b'{"error": "not found"}')

        def send(self, status, body):
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    return Handler


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--works", required=True)
    parser.add_argument("--manifest", required=True)
    args = parser.parse_args()
    ThreadingHTTPServer(("127.0.0.1", args.port), handler(args.works, args.manifest)).serve_forever()
