#!/bin/sh
# Stand-in for the reader apps: appends the bradania-zotero:// or bradania-mendeley:// URL it is
# handed to a log ($BRADANIA_READER_LOG, else ~/bradania-reader.log) instead of opening a paper.
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) $1" >> "${BRADANIA_READER_LOG:-$HOME/bradania-reader.log}"
