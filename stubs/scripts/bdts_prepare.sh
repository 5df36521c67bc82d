#!/bin/sh
# Stand-in for the transfer appliance's disk-preparation script /opt/oracle/dts/scripts/bdts_prepare.sh,
# which the transfer CLI runs to drive the appliance's disks. It answers only what the CLI asks of a mock
# disk (--block-device mock):
#   bdts_prepare.sh -l LABEL mountpoint
# prints the folder that holds disk LABEL's files: $BDTS_MOCK_ROOT/LABEL (BDTS_MOCK_ROOT defaults to
# /opt/oracle/dts/mock), and fails when that folder does not exist, as for a disk that is not mounted.
# The verbs for real block devices (verify, mount, lock) fail: there is no disk to drive.
# Install: copy to /opt/oracle/dts/scripts/ (executable) and create /opt/oracle/dts/logs for the reports.

root=${BDTS_MOCK_ROOT:-/opt/oracle/dts/mock}
label=
while getopts d:l:m:t:s: opt; do
    case $opt in
        l) label=$OPTARG ;;
        d|m|t|s) ;;
        *) exit 2 ;;
    esac
done
shift $((OPTIND - 1))

case $1 in
    mountpoint)
        if [ -z "$label" ]; then
            echo "bdts_prepare.sh: mountpoint needs -l LABEL" >&2
            exit 2
        fi
        if [ ! -d "$root/$label" ]; then
            echo "bdts_prepare.sh: no mock disk $label (folder $root/$label)" >&2
            exit 1
        fi
        echo "$root/$label"
        ;;
    *)
        echo "bdts_prepare.sh: '$1' drives a real block device; this stand-in serves mock disks only" >&2
        exit 1
        ;;
esac
