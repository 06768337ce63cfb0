#!/usr/bin/env bash
# Stand-in for the JSON store at Constants.API_BASE_URL, which cannot be had here: Python's static
# file server serves the files under stubs/json-store/ (backup/latest_app_version.json) on
# http://127.0.0.1:${PORT:-8765}/, so the app's base URL is http://127.0.0.1:8765/backup/.
cd "$(dirname "$0")/json-store" && exec python3 -m http.server "${PORT:-8765}" --bind 127.0.0.1
